/*
 * Loads vehicle rows into a country-specific staging table over one JDBC connection to a MySQL
 * server, then copies rows with new ktype values into a second table in another schema.
 * CountryChecker calls connect once, then cleanTable_UK or cleanTable_DE to empty staging, then
 * the matching addXLSToDatabase method. Each add method parses the engine and year text of every
 * row and builds one multi-row INSERT that runs through queryUpdate. The copy step then runs
 * through query. Any SQL failure logs the error, closes the shared connection and returns -1,
 * which the add methods turn into false.
 */
package dravilix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class DB_Connect
{
	/**
	 * Shared by every query. Set by connect, and left null if connecting fails.
	 */
	Connection conn = null;
	
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- Obsługa połączenia
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- Łączy z serwerem bazy danych
	public void connect()
	{
		try
		{
			final String	userName		= "db_user";
			final String	password		= Main.ini.get("database", "password");
			final String	driver			= "com.mysql.jdbc.Driver";
			final String	unicode			= "useSSL=false&autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8";

			//--- Adres do serwera z config.ini
			final String	host			= Main.ini.get("database", "host");
			final String	port			= Main.ini.get("database", "port");

			// The URL names no database, so every statement qualifies its tables as schema.table.
			final String	url				= "jdbc:mysql://"
											+ host + ":" + port
											+ "?" + unicode;
			
					Class.forName(driver);
			conn =	DriverManager.getConnection(url, userName, password);
			
			AppLogger.console_log("Database connection established", "db", true);

		}
		catch(Exception e)
		{
			// Errors are logged, not thrown, so callers go on with whatever conn holds.
			AppLogger.console_log("Cannot connect to database server", "db", true);
			e.printStackTrace();
		}
		
	}//end of
	
	//--- Zakańcza połączenie z serwerem bazy danych
	public void terminate()
	{
		// conn is not reset to null. Closing an already closed JDBC connection has no effect, so a
		// close from queryUpdate followed by one from Main is fine.
		if(conn != null)
		{
			try
			{
				conn.close();
				AppLogger.console_log("Database connection terminated", "db", true);
			}
			catch(Exception e)
			{
			}
		}
		
	}//end of
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- Obsługa połączenia
	//----------------------------------------------------------------------------------------------------------------------------------------------
	
	
	//--- Czyści tabelę
	public void cleanTable_UK()
	{
		// Empties staging before each load, so it holds only the newest file. A -1 result is not
		// checked here.
		query("DELETE FROM janusze.ebay_list_uk;", true);
	}//end of
	
	//--- Czyści tabelę
	public void cleanTable_DE()
	{
		query("DELETE FROM janusze.ebay_list_de;", true);
	}//end of
	
	
	//--- Dodaje wiersze do bazy
	public boolean addXLSToDatabase_UK(List<MVL> rows)
	{
		String	query_string	= "INSERT INTO janusze.ebay_list_uk (ktype, make, model, variant, bodystyle, type, engine, rok_od, mies_od, rok_do, mies_do, ccm, kw, hp, profil_id, date_added) VALUES ";
		List<String>	params	= new ArrayList<String>();
		
		// The first row of the list is always skipped. Only rows from the second onward can be
		// inserted.
		boolean	ignoreFirst		= false;
		for(MVL row : rows)
		{
			if(!ignoreFirst)
			{
				ignoreFirst = true;
				continue;
			}
			
			//--- Tworzenie podzapytania

			String[]	engines			= row.engine.split(" ");
			// '|' is escaped because split takes a regex, where a bare '|' means alternation.
			String[]	years			= row.year.split("\\|");
			
			String		firstYear		= null;
			String		lastYear		= null;
			String		ccm				= null;
			String		kw				= null;
			String		hp				= null;
			String		engine			= "";
			
			//--- Parametry
			for(String param : engines)
			{
				// Each token is upper-cased and tested for CCM, then HP, then KW, and the first
				// match takes it. Unmatched tokens are rebuilt into the engine text, each with one
				// trailing space. "(1.6 TDI) 1598ccm 77KW 105HP" gives ccm 1598, kw 77, hp 105 and
				// engine "(1.6 TDI) ".
				if(param.toUpperCase().contains("CCM"))
				{
					ccm = param.toUpperCase().replace("CCM", "");
				}
				else
				{
					if(param.toUpperCase().contains("HP"))
					{
						hp = param.toUpperCase().replace("HP", "");
					}
					else
					{
						if(param.toUpperCase().contains("KW"))
						{
							kw = param.toUpperCase().replace("KW", "");
						}
						else
							engine += param + " ";
					}
				}
			}
			
			//--- Silnik
			if(engine.length() < 3)
			{
				// Under three characters, such as empty text or one letter plus its space, counts
				// as no engine and is stored as NULL.
				engine = null;
			}
			else
			{
				// Cuts the closing bracket with its trailing space, then the opening bracket, so
				// "(1.6 TDI) " becomes "1.6 TDI".
				if(engine.endsWith(") "))
					engine = engine.substring(0, engine.length() - 2);
				if(engine.startsWith("("))
					engine = engine.substring(1, engine.length());
			}
			
			
			//--- Lata modeli
			if(years.length > 0)
				firstYear = years[0];
			// "2005|2006|2007" gives 2005 and 2007. A single year leaves lastYear null, and an
			// empty split result leaves both null.
			if(years.length > 1)
				lastYear = years[years.length - 1];
			
			
			//--- Dodaj wiersz do zapytania

			if(row.ktype != null && !row.ktype.isEmpty())
			{
				// Each tuple has twelve placeholders. mies_od and mies_do are literal NULL and
				// profil_id is fixed at 3, so the twelve params must be added in this placeholder
				// order. A row without a ktype adds neither a tuple nor params, which keeps the
				// counts in step.
				query_string += "(?, ?, ?, ?, ?, ?, ?, ?, NULL, ?, NULL, ?, ?, ?, "
									+ "3, current_date()"
									+ "), ";
				params.add(row.ktype);
				params.add(row.make);
				params.add(row.model);
				params.add(row.variant);
				params.add(row.bodyStyle);
				params.add(row.type);
				params.add(engine);
				params.add(firstYear);
				params.add(lastYear);
				params.add(ccm);
				params.add(kw);
				params.add(hp);
			}
		}
		
		//--- Odetnij znak ', '
		if(query_string.endsWith(", "))
			query_string = query_string.substring(0, query_string.length() - 2);
		
		//--- Wykonaj queryUpdate
		int returned = queryUpdate(query_string, params);
		// The whole batch is one statement, so returned is the number of rows inserted. Both 0 and
		// -1 are reported as an error.
		if(returned > 0)
		{
			AppLogger.console_log("Affected rows: " + returned, "db", true);
			
			// The copy keeps only staging rows whose ktype has no match in the target (left join,
			// then b.ktype IS NULL). Rows already in the target are neither duplicated nor
			// changed. Only -1 from query counts as failure, so copying zero rows still returns
			// true.
			String		insertToTable	= "tecdoc_v4.ebay_list_uk";
			
			//--- Update z nowym ktypem
			String updateKtype	= "INSERT INTO " + insertToTable + "\r\n"
								+ "SELECT a.ktype, a.make, a.model, a.variant, a.bodystyle, a.type, a.engine, a.rok_od, "
								+ "a.mies_od, a.rok_do, a.mies_do, a.ccm, a.kw, a.hp, a.profil_id, a.date_added\r\n"
								+ "FROM janusze.ebay_list_uk a\r\n"
								+ "\tLEFT JOIN (SELECT ktype FROM " + insertToTable + ") b\r\n"
								+ "   ON a.ktype = b.ktype\r\n"
								+ "WHERE b.ktype IS NULL;";
			
			AppLogger.console_log("Inserting new ktypes", "db", true);
			int result = query(updateKtype, true);
			if(result == -1) return false;
			else
			{
				AppLogger.console_log("Affected rows: " + result, "db", true);
				return true;
			}
		}
		else
		{
			AppLogger.console_log("Error in writing data!", "db", true);
			return false;
		}
	}//end of
	
	/**
	 * Same flow as the UK method, but with comma-separated engine text, PS in place of HP,
	 * dash-separated year ranges with months, and fourteen parameters per row.
	 */
	public boolean addXLSToDatabase_DE(List<MVL> rows)
	{
		String	query_string	= "INSERT INTO janusze.ebay_list_de (ktype, marke, modell, typ, platform, hsn_tsn, ccm, kw, ps, ergaenzungen, rok_od, mies_od, rok_do, mies_do, profil_id, date_added) VALUES ";
		List<String>	params	= new ArrayList<String>();
		
		boolean	ignoreFirst		= false;
		for(MVL row : rows)
		{
			if(!ignoreFirst)
			{
				ignoreFirst = true;
				continue;
			}
			
			//--- Tworzenie podzapytania

			String[]	engines			= row.engine.split(",");
			// Tokens are not trimmed. "1968ccm, 103KW, 140PS" gives "1968", " 103" and " 140", and
			// the later values keep their leading space.
			String[]	years			= row.year.split("\\-");
			
			String		ccm				= null;
			String		kw				= null;
			String		hp				= null;
			String		engine			= "";
			
			//--- Parametry
			for(String param : engines)
			{
				if(param.toUpperCase().contains("CCM"))
				{
					ccm = param.toUpperCase().replace("CCM", "");
				}
				else
				{
					if(param.toUpperCase().contains("PS"))
					{
						hp = param.toUpperCase().replace("PS", "");
					}
					else
					{
						if(param.toUpperCase().contains("KW"))
						{
							kw = param.toUpperCase().replace("KW", "");
						}
						else
							engine += param + " ";
					}
				}
			}
			
			//--- Silnik
			if(engine.length() < 3)
			{
				engine = null;
			}
			else
			{
				if(engine.endsWith(") "))
					engine = engine.substring(0, engine.length() - 2);
				if(engine.startsWith("("))
					engine = engine.substring(1, engine.length());
			}
			
			
			//--- Lata modeli
			// Years look like "yyyy/mm-yyyy/mm". "2008/03-2012/11" gives 2008, 03, 2012 and 11,
			// and with no end date, as in "2008/03-", the end year and month stay null.
			String firstYear = years[0].split("/")[0];
			// The start part must contain a slash, or index 1 throws
			// ArrayIndexOutOfBoundsException.
			String firstMonth = years[0].split("/")[1];
			String lastYear = years.length > 1 ? years[1].split("/")[0] : null;
			String lastMonth = years.length > 1 ? years[1].split("/")[1] : null;

			
			//--- Warianty dodatkowe
			if(row.hsn_tsn == null)
				row.hsn_tsn = "";
			
			// A missing hsn_tsn or additions is written as an empty string, not NULL, and the row
			// object itself is changed.
			if(row.additions == null)
				row.additions = "";
			
			//--- Dodaj wiersz do zapytania

			if(row.ktype != null && !row.ktype.isEmpty())
			{
				// Fourteen placeholders, then profil_id 3 and the current date, in the same order
				// as the params added below.
				query_string += "("		+ "?, ?, ?, ?, ?, ?, "

										+ "?, ?, ?, ?, "

										+ "?, ?, ?, ?, "
										+ "3, current_date()"
										+ "), ";
				params.add(row.ktype);
				params.add(row.make);
				params.add(row.model);
				params.add(row.type);
				params.add(row.platform);
				params.add(row.hsn_tsn);
				params.add(ccm);
				params.add(kw);
				params.add(hp);
				params.add(row.additions);
				params.add(firstYear);
				params.add(firstMonth);
				params.add(lastYear);
				params.add(lastMonth);
			}
		}
		
		//--- Odetnij znak ', '
		if(query_string.endsWith(", "))
			query_string = query_string.substring(0, query_string.length() - 2);
		
		//--- Wykonaj queryUpdate		
		int returned = queryUpdate(query_string, params);
		if(returned > 0)
		{
			AppLogger.console_log("Affected rows: " + returned, "db", true);
			
			// Copies staging rows whose ktype is not yet in the target. INSERT ... SELECT fills
			// the target columns by position, so the order of the SELECT list decides where each
			// value lands.
			String		insertToTable	= "tecdoc_v4.ebay_list_de";
			
			//--- Update z nowym ktypem
			String updateKtype	= "INSERT INTO " + insertToTable + "\r\n"
								+ "SELECT a.ktype, a.marke, a.modell, a.typ, a.platform, a.hsn_tsn, a.ergaenzungen, a.rok_od, "
								+ "a.rok_do, a.mies_od, a.mies_do, a.ccm, a.kw, a.ps, a.profil_id, a.date_added\r\n"
								+ "FROM janusze.ebay_list_de a\r\n"
								+ "\tLEFT JOIN (SELECT ktype FROM " + insertToTable + ") b\r\n"
								+ "   ON a.ktype = b.ktype\r\n"
								+ "WHERE b.ktype IS NULL;";
			
			AppLogger.console_log("Inserting new ktypes", "db", true);
			int result = query(updateKtype, true);
			if(result == -1) return false;
			else
			{
				AppLogger.console_log("Affected rows: " + result, "db", true);
				return true;
			}
		}
		else
		{
			AppLogger.console_log("Error in writing data!", "db", true);
			return false;
		}
	}//end of
	

	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- QUERIS utility
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- Wysyła requesta z parametrami do bazy
	private int queryUpdate(String query_string, List<String> params)
	{
		PreparedStatement	stmt = null;
		
		try {
			// Placeholders are bound by 1-based position, so params must follow the order of the ?
			// marks exactly.
			stmt = conn.prepareStatement(query_string);
			for(int i = 0; i < params.size(); i++)
			{
				// A null value becomes SQL NULL. Everything else is bound as a string.
				if(params.get(i) == null)	stmt.setNull(i + 1, Types.VARCHAR);
				else						stmt.setString(i + 1, params.get(i));
			}
			return stmt.executeUpdate();
			
		} catch (SQLException ex){
			AppLogger.console_log("SQLException: " + ex.getMessage(), "db", true);
			AppLogger.console_log("SQLState: " + ex.getSQLState(), "db", true);
			AppLogger.console_log("VendorError: " + ex.getErrorCode(), "db", true);
			// Closing the shared connection makes every later call on this object fail and return
			// -1 until connect runs again.
			this.terminate();
			return -1;
			
		} finally {
			if (stmt != null)
			{
				try {
					stmt.close();
				} catch (SQLException sqlEx)
				{// ignore
				}
			}
		}
	}//end of
	
	//--- Wysyła requesta do bazy
	public int query(String query_string, boolean isUpdate)
	{
		Statement 	stmt = null;
		ResultSet 	rs	 = null;
		int affectedRows = 0;
		
	    try {
	        stmt = conn.createStatement();
	        // For a select, the result set is closed in the finally block, so its rows are never
	        // read and the method returns 0.
	        if(isUpdate)	affectedRows = stmt.executeUpdate(query_string);
	        else			rs = stmt.executeQuery(query_string);
			
	    } catch (SQLException ex){
	        // handle any errors
	    	AppLogger.console_log("SQLException: " + ex.getMessage(), "db", true);
	    	AppLogger.console_log("SQLState: " + ex.getSQLState(), "db", true);
	    	AppLogger.console_log("VendorError: " + ex.getErrorCode(), "db", true);
	    	this.terminate();
	    	return -1;
	    	
	    } finally {
	        // release resources in reverse order of their creation

	        if (rs != null)
			{
	            try {
	                rs.close();
	            } catch (SQLException sqlEx)
				{// ignore
				}

	            rs = null;
	        }

	        if (stmt != null) 
			{
	            try {
	                stmt.close();
	            } catch (SQLException sqlEx)
				{// ignore
				}

	            stmt = null;
	        }
	    }
	    
	    return affectedRows;
	}//end of
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//--- QUERIS utility
	//----------------------------------------------------------------------------------------------------------------------------------------------
}
