/*
 * Reads a legacy .xls workbook with Apache POI and turns each row of one chosen sheet into an MVL
 * object. The constructor fixes the full file path, and readXLS opens that file read-only, sets
 * the decryption password, then picks the sheet by name. It walks rows and cells, copying string,
 * numeric and blank cells into fields chosen by column index and the country code. Boolean,
 * formula and error cells abort the whole read with an exception, and a workbook with no matching
 * sheet yields null instead of a list.
 */
package dravilix;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class XLS_Reader {

	/**
	 * Full path of the workbook; the constructor always overwrites this empty default.
	 */
	String excelFilePath = "";

	public XLS_Reader(String excelFilePath) {// path is relative to Main.absolutePath
		// Plain string concatenation with no separator added, so any needed separator must already
		// end Main.absolutePath or start the argument.
		this.excelFilePath = Main.absolutePath + excelFilePath;
	}

	public List<MVL> readXLS(String password, String country) throws Exception {
		List<MVL> xls_rows = new ArrayList<MVL>();

		boolean readOnly = true;
		// Read-only mode keeps the workbook file unmodified while POI reads it.
		NPOIFSFileSystem fs = new NPOIFSFileSystem(new File(excelFilePath), readOnly);
		
		// The password must be set before the HSSFWorkbook constructor, which decrypts during
		// loading; POI keeps it for the current thread, and it stays set after this method
		// returns.
		Biff8EncryptionKey.setCurrentUserPassword(password);
		Workbook workbook = new HSSFWorkbook(fs);// HSSFWorkbook = .xls, XSSFWorkbook = .xlsx

		// Only a placeholder: if no sheet name matches, the method returns before this value is
		// used.
		Sheet foundSheet = workbook.getSheetAt(0);

		// the last sheet whose name contains "MVL" or "VERSION" is used
		int sheet_number = -1;
		// The loop does not stop at the first match, so with sheets "Info", "MVL 2", "Version" the
		// match at index 2 wins.
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			if (workbook.getSheetAt(i).getSheetName().toUpperCase().contains("MVL")
					|| workbook.getSheetAt(i).getSheetName().toUpperCase().contains("VERSION")) {
				sheet_number = i;
				foundSheet = workbook.getSheetAt(i);
			}
		}
		// Callers must check for null here, since no list is returned when no sheet matched.
		if (sheet_number == -1) {
			AppLogger.console_log("Error: Sheet not found!", "XLS", true);
			workbook.close();
			fs.close();
			return null;
		}

		Iterator<Row> iterator = foundSheet.iterator();

		while (iterator.hasNext()) {// process one row at a time
			// A new MVL per row; fields whose cells are absent from the row are never assigned and
			// keep MVL's defaults.
			MVL oneRow = new MVL();
			Row nextRow = iterator.next();
			Iterator<Cell> cellIterator = nextRow.cellIterator();// iterate through all columns til last one in nextRow

			while (cellIterator.hasNext()) {
				Cell cell = cellIterator.next();

				switch (cell.getCellType()) {
				// Columns 0 to 4, 7 and 8 map to different fields for "uk" and "de"; for any other
				// country only year (5) and engine (6) are filled.
				case Cell.CELL_TYPE_STRING:
					switch (cell.getColumnIndex()) {
					case 0:
						if (country == "uk")
							oneRow.make = cell.getStringCellValue();
						else if (country == "de")
							oneRow.ktype = cell.getStringCellValue();
						break;
					case 1:
						if (country == "uk")
							oneRow.model = cell.getStringCellValue();
						else if (country == "de")
							oneRow.make = cell.getStringCellValue();
						break;
					case 2:
						if (country == "uk")
							oneRow.variant = cell.getStringCellValue();
						else if (country == "de")
							oneRow.model = cell.getStringCellValue();
						break;
					case 3:// DE type
						if (country == "uk")
							oneRow.bodyStyle = cell.getStringCellValue();
						else if (country == "de")
							oneRow.type = cell.getStringCellValue();
						break;
					case 4:// UK type
						if (country == "uk")
							oneRow.type = cell.getStringCellValue();
						else if (country == "de")
							oneRow.platform = cell.getStringCellValue();
						break;
					case 5:
						oneRow.year = cell.getStringCellValue();
						break;
					case 6:
						oneRow.engine = cell.getStringCellValue();
						break;
					case 7:// UK -> ktype, DE -> hsn_tsn
						if (country == "uk")
							oneRow.ktype = cell.getStringCellValue();
						else if (country == "de")
							oneRow.hsn_tsn = cell.getStringCellValue();
						break;
					case 8:
						if (country == "uk")
							oneRow.additions = cell.getStringCellValue();
						break;
					default:
						// Cells past column 8 are only logged; the row is still kept.
						AppLogger.console_log("Warning: Unknown column: " + cell.getColumnIndex(), "XLS", true);
						break;
					}
					break;
				case Cell.CELL_TYPE_BOOLEAN:
					// Any boolean cell ends the read with this exception, so no partial list is
					// returned.
					throw new Exception("Underved data type: Cell.CELL_TYPE_BOOLEAN");
				case Cell.CELL_TYPE_NUMERIC:
					// Numeric cells become text through Double.toString, so a year typed as 2015
					// is stored as "2015.0".
					switch (cell.getColumnIndex()) {
					case 0:
						if (country == "uk")
							oneRow.make = Double.toString(cell.getNumericCellValue());
						else if (country == "de")
							oneRow.ktype = Double.toString(cell.getNumericCellValue());
						break;
					case 1:
						if (country == "uk")
							oneRow.model = Double.toString(cell.getNumericCellValue());
						else if (country == "de")
							oneRow.make = Double.toString(cell.getNumericCellValue());
						break;
					case 2:
						if (country == "uk")
							oneRow.variant = Double.toString(cell.getNumericCellValue());
						else if (country == "de")
							oneRow.model = Double.toString(cell.getNumericCellValue());
						break;
					case 3:// DE type
						if (country == "uk")
							oneRow.bodyStyle = Double.toString(cell.getNumericCellValue());
						else if (country == "de")
							oneRow.type = Double.toString(cell.getNumericCellValue());
						break;
					case 4:// UK type
						if (country == "uk")
							oneRow.type = Double.toString(cell.getNumericCellValue());
						else if (country == "de")
							oneRow.platform = Double.toString(cell.getNumericCellValue());
						break;
					case 5:
						oneRow.year = Double.toString(cell.getNumericCellValue());
						break;
					case 6:
						oneRow.engine = Double.toString(cell.getNumericCellValue());
						break;
					case 7:// UK -> ktype, DE -> hsn_tsn
						if (country == "uk")
							oneRow.ktype = Double.toString(cell.getNumericCellValue());
						else if (country == "de")
							oneRow.hsn_tsn = Double.toString(cell.getNumericCellValue());
						break;
					case 8:
						if (country == "uk")
							oneRow.additions = Double.toString(cell.getNumericCellValue());
						break;
					default:
						AppLogger.console_log("Warning: Unknown column: " + cell.getColumnIndex(), "XLS", true);
						break;
					}
					break;
				case Cell.CELL_TYPE_FORMULA:
					throw new Exception("Underved data type: Cell.CELL_TYPE_FORMULA");
				case Cell.CELL_TYPE_ERROR:
					throw new Exception("Underved data type: Cell.CELL_TYPE_ERROR");
				// A blank cell that exists in the row sets its field to "", unlike an absent cell,
				// which leaves the MVL default.
				case Cell.CELL_TYPE_BLANK:
					switch (cell.getColumnIndex()) {
					case 0:
						if (country == "uk")
							oneRow.make = "";
						else if (country == "de")
							oneRow.ktype = "";
						break;
					case 1:
						if (country == "uk")
							oneRow.model = "";
						else if (country == "de")
							oneRow.make = "";
						break;
					case 2:
						if (country == "uk")
							oneRow.variant = "";
						else if (country == "de")
							oneRow.model = "";
						break;
					case 3:// DE type
						if (country == "uk")
							oneRow.bodyStyle = "";
						else if (country == "de")
							oneRow.type = "";
						break;
					case 4:// UK type
						if (country == "uk")
							oneRow.type = "";
						else if (country == "de")
							oneRow.platform = "";
						break;
					case 5:
						oneRow.year = "";
						break;
					case 6:
						oneRow.engine = "";
						break;
					case 7:// UK -> ktype, DE -> hsn_tsn
						if (country == "uk")
							oneRow.ktype = "";
						else if (country == "de")
							oneRow.hsn_tsn = "";
						break;
					case 8:
						if (country == "uk")
							oneRow.additions = "";
						break;
					default:
						AppLogger.console_log("Warning: Unknown column: " + cell.getColumnIndex(), "XLS", true);
						break;
					}
					break;
				default:
					throw new Exception("Unknown data type !");
				}

			}// end columns
			// Every row is appended, including any header row, because no row is skipped or
			// checked.
			xls_rows.add(oneRow);

		}
		// Both the workbook and the underlying file system are closed on the normal path before
		// the list is returned.
		workbook.close();
		fs.close();
		return xls_rows;
	}

}// end main class
