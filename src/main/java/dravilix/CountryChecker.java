package dravilix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one update cycle for one country code: check the site, download the file, read it, refill
 * the staging table, then record the file name.
 */
public class CountryChecker
{
	public String		country;
	DB_Connect	connection;
	
	//--- Ustawia kraj i połączenie z bazą
	public CountryChecker(String country, DB_Connect connection)
	{
		this.country = country;
		this.connection = connection;
	}//end of

	
	//--- Funkcja sprawdza kraj
	public boolean checkForCountry() throws IOException
	{
		//--- Sprawdzanie strony i aktualizowanie linków i danych
		UpdateChecker checker = new UpdateChecker(Main.ini.get("config_" + country, "check_site"), country);
	    AppLogger.console_log("Checking for updates", country, true);
		// Non-null only when the newest linked file name differs from last_file in the ini.
		String latestFile = checker.checkForUpdates();
		
		//--- Jezeli pojawil sie update, pobierz plik, wykonaj resztę i zapisz nazwę pliku
		if(latestFile != null)
		{
			AppLogger.console_log("Updates found! Downloading data", country, true);
			
			//--- Usuwanie pliku ze ścieżki i pobieranie nowego z linka
			Files.deleteIfExists(Paths.get(Main.absolutePath + checker.fileName));
			// Delete and download use a path in Main.absolutePath, where the reader looks too.
			checker.downloadFile();

			List<MVL> xls_rows = new ArrayList<MVL>();
			
		    //--- Wczytaj XLS
			XLS_Reader reader = new XLS_Reader(checker.fileName);
		    AppLogger.console_log("Loading XLS file", country, true);
			try 
			{
				xls_rows = reader.readXLS(Main.ini.get("config_" + country, "file_password"), country);
			}
			catch (Exception e) 
			{
				// On a read failure the connection is closed and xls_rows stays empty.
				connection.terminate();
				AppLogger.console_log(e.getMessage(), country, true);
			}
			
			AppLogger.console_log("Loaded " + xls_rows.size() + " rows", country, true);

			//--- Wysyłanie zapytania
			AppLogger.console_log("Sending INSERT query", country, true);
			if(country == "uk")
			{
				// last_file is stored only after the insert succeeds, so a failed run keeps the
				// old name and the next run tries again.
				connection.cleanTable_UK();
				if(connection.addXLSToDatabase_UK(xls_rows))
				{
					//--- Zapisz nazwę najnowszego pliku
					Main.ini.put("config_" + country, "last_file", latestFile);
					Main.ini.store();
					AppLogger.console_log("Yay! Job is done", country, true);
					return true;
				}
			}
			else if(country == "de")
			{
				connection.cleanTable_DE();
				if(connection.addXLSToDatabase_DE(xls_rows))
				{
					//--- Zapisz nazwę najnowszego pliku
					Main.ini.put("config_" + country, "last_file", latestFile);
					Main.ini.store();
					AppLogger.console_log("Yay! Job is done", country, true);
					return true;
				}
			}
			else
			{
				AppLogger.console_log("Wrong country", country, true);
				return false;
			}
		}
		else
		{
			AppLogger.console_log("Don't need to update", country, true);
			return false;
		}
		
		// Reached when the insert step returns false.
		return false;
	}//end of
}
