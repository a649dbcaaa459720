/*
 * Checks DB_Connect's two imports against the live database. Each test empties the four tables and
 * opens a connection. It passes addXLSToDatabase_UK or addXLSToDatabase_DE a list of MVL rows that
 * starts with a header, then compares whole tables, rendered as text by TestData.select, with
 * exact strings.
 */
package dravilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.ini4j.Ini;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the two inserts: rows kept, engine and years split, ktypes copied once.
 */
public class DB_ConnectTest
{
	private DB_Connect	connection;

	@Before
	public void setUp() throws Exception
	{
		Main.absolutePath = "";
		Main.ini = new Ini(new File("config.ini"));
		// Every assertion reads whole tables, so rows left by an earlier test would break it.
		TestData.cleanTables();
		connection = new DB_Connect();
		connection.connect();
	}

	@After
	public void tearDown()
	{
		connection.terminate();
	}

	/**
	 * Only ktype, year and engine vary between rows; make is always VW, which is what new
	 * tecdoc_v4 rows are expected to show.
	 */
	private static MVL row(String ktype, String year, String engine)
	{
		MVL	row	= new MVL();
		row.ktype	= ktype;
		row.make	= "VW";
		row.model	= "Golf";
		row.year	= year;
		row.engine	= engine;
		return row;
	}

	@Test
	public void headerIsSkippedAndRowsWithoutKtypeAreDropped() throws Exception
	{
		String	engine	= "(1.0) 999CCM 50KW 68HP";
		MVL		header	= row("KType", "2000|2001", engine);

		assertTrue(connection.addXLSToDatabase_UK(Arrays.asList(header, row("11", "2000|2001", engine), row("", "2000|2001", engine),
				row(null, "2000|2001", engine))));
		assertTrue(connection.addXLSToDatabase_DE(Arrays.asList(header, row("22", "2000/01-2001/02", "999 ccm, 50 kW, 68 PS"),
				row(null, "2000/01-2001/02", "999 ccm, 50 kW, 68 PS"))));

		assertEquals("11\n", TestData.select("SELECT ktype FROM janusze.ebay_list_uk"));
		assertEquals("22\n", TestData.select("SELECT ktype FROM janusze.ebay_list_de"));
	}

	@Test
	public void noRowWithKtypeIsAnError() throws Exception
	{
		// With only the header and a row without ktype there is nothing to insert, so the import
		// must return false and write nothing.
		assertFalse(connection.addXLSToDatabase_UK(Arrays.asList(row("KType", "", ""), row("", "2000|2001", "1.0"))));
		assertEquals("", TestData.select("SELECT * FROM tecdoc_v4.ebay_list_uk"));
	}

	@Test
	public void knownKtypeIsNotCopiedAgain() throws Exception
	{
		// A ktype already in tecdoc_v4 keeps its old make, while the new ktype 12 is copied in
		// with VW.
		TestData.update("INSERT INTO tecdoc_v4.ebay_list_uk (ktype, make) VALUES ('11', 'Old')");

		assertTrue(connection.addXLSToDatabase_UK(Arrays.asList(row("KType", "", ""), row("11", "2000|2001", "1.0"), row("12", "2000|2001", "1.0"))));

		assertEquals("11|Old\n12|VW\n", TestData.select("SELECT ktype, make FROM tecdoc_v4.ebay_list_uk ORDER BY ktype"));
	}

	@Test
	public void ukEngineAndYearsAreSplit() throws Exception
	{
		connection.addXLSToDatabase_UK(Arrays.asList(row("KType", "", ""), row("11", "2005|2010", "(2.0 TDI) 1968CCM 103KW 140HP"),
				row("12", "2007", "999ccm 50kw 68hp")));

		// "(2.0 TDI) 1968CCM 103KW 140HP" gives engine 2.0 TDI, ccm 1968, kw 103, hp 140, and
		// "2005|2010" gives 2005 to 2010; without brackets engine is null, and the single year
		// 2007 leaves rok_do null.
		assertEquals("11|2.0 TDI|1968|103|140|2005|2010|null|null\n12|null|999|50|68|2007|null|null|null\n",
				TestData.select("SELECT ktype, engine, ccm, kw, hp, rok_od, rok_do, mies_od, mies_do FROM tecdoc_v4.ebay_list_uk ORDER BY ktype"));
	}

	@Test
	public void deEngineAndYearsAreSplit() throws Exception
	{
		connection.addXLSToDatabase_DE(Arrays.asList(row("KType", "", ""), row("11", "2008/03-2012/11", "1968 ccm, 103 kW, 140 PS"),
				row("12", "2015/06-", "999 ccm, 50 kW, 68 PS")));

		// The values keep the spaces left by splitting on commas, as in "1968 " and " 103 ";
		// "2008/03-2012/11" gives years 2008 and 2012 with months 03 and 11, while the open
		// "2015/06-" leaves both end columns null.
		assertEquals("11|1968 | 103 | 140 ||2008|2012|03|11\n12|999 | 50 | 68 ||2015|null|06|null\n",
				TestData.select("SELECT ktype, ccm, kw, ps, hsn_tsn, rok_od, rok_do, mies_od, mies_do FROM tecdoc_v4.ebay_list_de ORDER BY ktype"));
	}
}
