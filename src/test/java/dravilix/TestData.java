/*
 * Fixtures shared by the tests. Workbooks are built and saved with POI, either encrypted or not.
 * SQL runs against the live database with the [database] host, port and password from config.ini
 * in the working directory, on a new connection per call. select renders a result as one string,
 * so a whole table can be compared at once.
 */
package dravilix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.ini4j.Ini;

/**
 * Sheets written with POI and the four tables read over JDBC, with the [database] settings of the
 * repository's config.ini.
 */
public class TestData
{
	/**
	 * Every cell is a string; the last row ends before the KType column, so it has no ktype.
	 */
	public static final Object[][]	UK_ROWS	= {
		{"Make", "Model", "Variant", "Body Style", "Type", "Years", "Engine", "KType"},
		{"VW", "Golf", "2.0 TDI GT", "Hatchback", "Car", "2005|2010", "(2.0 TDI) 1968CCM 103KW 140HP", "23456"},
		{"Ford", "Focus", "1.6 Zetec", "Estate", "Car", "2008|2011", "(1.6) 1596CCM 74KW 100HP", "34567"},
		{"Audi", "A4", "1.8 T", "Saloon", "Car", "2001|2004", "(1.8 T) 1781CCM 110KW 150HP"}
	};

	/**
	 * KType comes first here and is an Integer, written as a numeric cell; the Opel row has no
	 * ktype.
	 */
	public static final Object[][]	DE_ROWS	= {
		{"KType", "Marke", "Modell", "Typ", "Plattform", "Baujahr", "Motor", "HSN/TSN"},
		{23456, "VW", "Golf", "2.0 TDI", "1K", "2008/03-2012/11", "1968 ccm, 103 kW, 140 PS", "0603/AVS"},
		{45678, "BMW", "3er", "320d", "E90", "2005/01-2011/12", "1995 ccm, 120 kW, 163 PS", "0005/BGE"},
		{null, "Opel", "Astra", "1.6", "H", "2004/03-2009/12", "1598 ccm, 77 kW, 105 PS", "0035/ABC"}
	};

	//--- Dodaje arkusz z wierszami; null zostawia komórkę pustą
	public static void sheet(HSSFWorkbook workbook, String name, Object[]... rows)
	{
		Sheet	sheet	= workbook.createSheet(name);
		for(int r = 0; r < rows.length; r++)
		{
			Row	row	= sheet.createRow(r);
			for(int c = 0; c < rows[r].length; c++)
			{
				Object	value	= rows[r][c];
				// Numbers are stored as doubles, so 23456 becomes the numeric cell 23456.0; a
				// value that is not a Number, Boolean or null is cast to String and fails there if
				// it is anything else.
				if(value instanceof Number)			row.createCell(c).setCellValue(((Number) value).doubleValue());
				else if(value instanceof Boolean)	row.createCell(c).setCellValue((Boolean) value);
				else if(value != null)				row.createCell(c).setCellValue((String) value);
			}
		}
	}//end of

	//--- Zapisuje plik .xls, zaszyfrowany gdy password nie jest null
	public static void save(HSSFWorkbook workbook, File file, String password) throws Exception
	{
		// POI keeps this key per thread and uses it during write; clearing it in finally, even
		// when writing fails, stops the password from carrying over into a later save or read on
		// the same thread.
		Biff8EncryptionKey.setCurrentUserPassword(password);
		try(OutputStream out = new FileOutputStream(file))
		{
			workbook.write(out);
		}
		finally
		{
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
	}//end of

	//--- Baza
	public static Connection db() throws Exception
	{
		Ini	ini	= new Ini(new File("config.ini"));
		// The URL names no schema, so every query must qualify its tables, as in
		// janusze.ebay_list_uk.
		return DriverManager.getConnection("jdbc:mysql://" + ini.get("database", "host") + ":" + ini.get("database", "port")
										 + "?useSSL=false", "db_user", ini.get("database", "password"));
	}//end of

	public static void update(String... queries) throws Exception
	{
		try(Connection conn = db(); Statement stmt = conn.createStatement())
		{
			for(String query : queries)
				stmt.executeUpdate(query);
		}
	}//end of

	public static void cleanTables() throws Exception
	{
		update("DELETE FROM janusze.ebay_list_uk", "DELETE FROM janusze.ebay_list_de", "DELETE FROM tecdoc_v4.ebay_list_uk", "DELETE FROM tecdoc_v4.ebay_list_de");
	}//end of

	//--- Zwraca wiersze jako tekst: kolumny po "|", wiersze po "\n", w kolejności zapytania
	public static String select(String sql) throws Exception
	{
		StringBuilder	result	= new StringBuilder();
		try(Connection conn = db(); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql))
		{
			int	columns	= rs.getMetaData().getColumnCount();
			while(rs.next())
			{
				for(int c = 1; c <= columns; c++)
					result.append(c > 1 ? "|" : "").append(rs.getString(c));
				result.append("\n");
			}
		}
		return result.toString();
	}//end of
}
