/*
 * Entry point. It takes an optional base-folder argument, loads config.ini from there, opens one
 * database connection, then runs CountryChecker for uk, de or both according to check_countries.
 * The static ini and absolutePath fields are read by the other classes, so they must be set before
 * any checker runs or any line is logged to file.
 */
package dravilix;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.ini4j.Ini;

public class Main
{
	/**
	 * Loaded once here and shared. CountryChecker also writes last_file back through it.
	 */
	public static Ini								ini;
	
	/**
	 * Ends with "/" when a folder argument is given. Otherwise it is empty, so paths are relative
	 * to the working directory.
	 */
	public static String							absolutePath;
	
	//--- Połączenie do bazy
	private static DB_Connect						connection;

	public static void main(String[] args) throws IOException 
	{
		try
		{
			//--- Ustal ścieżkę startową
			absolutePath = args.length > 0 ? args[0] + "/" : "";
			// absolutePath must already be set, because logging to file builds its path from it.
			AppLogger.console_log("Application started", "APP", true);
			
			//--- Wczytaj plik konfiguracyjny
			ini	= new Ini(new File(absolutePath + "config.ini"));

			
			//--- Kraj, z którego pobierać dane
			String		countries	= ini.get("checker", "check_countries");
			
			
			//--- Połączenie do bazy
			AppLogger.console_log("Connecting to database", "APP");
			connection = new DB_Connect();
			connection.connect();

			// Exact, case-sensitive match. A missing check_countries key leaves countries null,
			// and the resulting exception goes to the catch block.
			if(countries.compareTo("uk") == 0)
			{
				CountryChecker	uk_checker	= new CountryChecker("uk", connection);
				
				if(uk_checker.checkForCountry())
					AppLogger.console_log("UK Script complete without errors", "APP", true);
			}
			else
			{
				if(countries.compareTo("de") == 0)
				{
					CountryChecker	de_checker	= new CountryChecker("de", connection);

					if(de_checker.checkForCountry())
						AppLogger.console_log("DE Script complete without errors", "APP", true);
				}
				else
				{
					if(countries.compareTo("both") == 0)
					{
						CountryChecker	uk_checker	= new CountryChecker("uk", connection);
						CountryChecker	de_checker	= new CountryChecker("de", connection);
						
						// Runs UK in full, then DE, on the same connection. A false result for UK
						// does not stop DE.
						if(uk_checker.checkForCountry())
							AppLogger.console_log("UK Script complete without errors", "APP", true);
						if(de_checker.checkForCountry())
							AppLogger.console_log("DE Script complete without errors", "APP", true);
					}
					else
					{
						AppLogger.console_log("Error: Set country in configuration file", "APP", true);
					}
				}
			}
			
			
			connection.terminate();
		}
		catch(Exception e)
		{
			// connection is still null if the failure came earlier, for example while loading
			// config.ini.
			if(connection != null)
				connection.terminate();
			
			// The stack trace is captured as text so that it reaches the file log.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String sStackTrace = sw.toString();
		
			AppLogger.console_log("Caught exception!", "APP", true);
			AppLogger.console_log(sStackTrace, "APP", true);
		}
		
	}//end of
}
