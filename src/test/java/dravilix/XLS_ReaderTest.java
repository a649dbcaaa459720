/*
 * Saves a workbook as list.xls in a temporary folder and reads it back with XLS_Reader.readXLS,
 * country uk. The tests check which sheet is chosen, which cell types are refused and how a
 * password is handled.
 */
package dravilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which sheet is read, which cells are refused, and the password.
 */
public class XLS_ReaderTest
{
	@Rule
	public TemporaryFolder	tmp		= new TemporaryFolder();

	@Before
	public void setUp()
	{
		// XLS_Reader is given only the file name, so this prefix points it at the temporary
		// folder, where a logs folder must exist too.
		Main.absolutePath = tmp.getRoot().getAbsolutePath() + "/";
		new File(tmp.getRoot(), "logs").mkdir();
	}

	private List<MVL> read(HSSFWorkbook workbook, String savedWith, String readWith) throws Exception
	{
		TestData.save(workbook, new File(tmp.getRoot(), "list.xls"), savedWith);
		return new XLS_Reader("list.xls").readXLS(readWith, "uk");
	}

	@Test
	public void lastSheetNamedMvlOrVersionIsRead() throws Exception
	{
		HSSFWorkbook	workbook	= new HSSFWorkbook();
		TestData.sheet(workbook, "MVL_old", new Object[] {"Old"});
		TestData.sheet(workbook, "version_new", new Object[] {"New"});
		TestData.sheet(workbook, "Notes", new Object[] {"Notes"});

		// Names starting with MVL or version match in either case, and the last match wins even
		// though Notes comes after it; the reader keeps the first row, so that cell lands in make.
		assertEquals("New", read(workbook, null, null).get(0).make);
	}

	@Test
	public void noMatchingSheetGivesNull() throws Exception
	{
		HSSFWorkbook	workbook	= new HSSFWorkbook();
		TestData.sheet(workbook, "Notes", new Object[] {"Notes"});

		assertNull(read(workbook, null, null));
	}

	@Test
	public void booleanCellIsRefused() throws Exception
	{
		HSSFWorkbook	workbook	= new HSSFWorkbook();
		TestData.sheet(workbook, "MVL", new Object[] {"VW", true});
		try
		{
			read(workbook, null, null);
			fail();
		}
		catch(Exception e)
		{
			assertEquals("Underved data type: Cell.CELL_TYPE_BOOLEAN", e.getMessage());
		}
	}

	@Test
	public void protectedFileOpensOnlyWithItsPassword() throws Exception
	{
		HSSFWorkbook	workbook	= new HSSFWorkbook();
		TestData.sheet(workbook, "MVL", TestData.UK_ROWS);

		// Row 0 is the header, so the first data row's ktype is at index 1; the second read reuses
		// the file this one saved.
		assertEquals("23456", read(workbook, "secret", "secret").get(1).ktype);
		try
		{
			new XLS_Reader("list.xls").readXLS("wrong", "uk");
			fail();
		}
		catch(EncryptedDocumentException e)
		{
		}
	}
}
