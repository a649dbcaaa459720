/*
 * Prints a timestamped log line to standard output and, when asked, appends the same line to a
 * per-day file in the logs folder under Main.absolutePath. The two-argument overload logs to the
 * console only.
 */
package dravilix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AppLogger
{
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- Log
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- Wyświetla informacje w logu tekstowym
	public static void console_log(String message, String source, boolean to_file)
	{
		DateFormat  dateFormat  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date        date        = new Date();
		// Builds "(SOURCE)> message * yyyy/MM/dd HH:mm:ss" and sends the same text to both
		// outputs. The source is upper-cased, so "db" appears as "(DB)>", and it must not be null.
		String		msg			= '('
								+ (source.toUpperCase())
								+ ")> "
								+ message
								+ " * "
								+ (dateFormat.format(date));

		//--- wyświetlenie
		System.out.println(msg);

		//--- zapis do logu tekstowego
		if (!to_file) return;

		BufferedWriter	writer		= null;
		
		// There is one file per calendar day, named year_month_day.log. FileWriter does not create
		// folders, so the logs folder must already exist.
		try
		{
			//--- Ścieżka do pliku log
			File log = new File(Main.absolutePath
							  + "logs/"
							  + (new SimpleDateFormat("yyyy").format(date))
							  + "_"
							  + (new SimpleDateFormat("MM").format(date))
							  + "_"
							  + (new SimpleDateFormat("dd").format(date))
							  + ".log");
			
			// Append mode keeps the lines already written earlier that day.
			writer = new BufferedWriter(new FileWriter(log, true));
			writer.write(msg + '\n');
		}
		catch(Exception e)
		{
			// Write failures are only printed, and they never reach the caller.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				writer.close();
			}
			catch(Exception e) {}
		}
	}//end of log
	
	
	//--- Wyświetla informacje w oknie konsoli
	public static void console_log(String message, String source)
	{
		console_log(message, source, false);
	}//end of log
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- Log
	//----------------------------------------------------------------------------------------------------------------------------------------------
}
