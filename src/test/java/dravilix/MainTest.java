/*
 * Runs the whole program end to end. Each test writes a config.ini into a temporary base folder
 * whose check_site entries point at HTML pages served from a second folder by a local HttpServer.
 * It then calls Main.main with that folder once or twice. Afterwards it inspects the database
 * tables, the last_file entry the run writes back, the downloaded workbook and the day's log. The
 * tables are emptied before each test and the server is stopped after it.
 */
package dravilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.ini4j.Ini;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs, run through Main.main on a base directory of the test's own. The vendors' pages and
 * files are served from another folder by the JDK's HTTP server.
 */
public class MainTest
{
	@Rule
	public TemporaryFolder	tmp		= new TemporaryFolder();

	private File			base;
	private File			site;
	private HttpServer		server;

	@Before
	public void setUp() throws Exception
	{
		base = tmp.newFolder("base");
		site = tmp.newFolder("site");
		new File(base, "logs").mkdir();
		TestData.cleanTables();

		// Port 0 lets the system choose a free port; the pages and the config read it back from
		// the server, so the server must be created before page or run is called.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			// The request path is looked up under the site folder, so /uk_new.xls serves
			// site/uk_new.xls; no uk_old.xls is ever written there.
			byte[]	body	= Files.readAllBytes(new File(site, exchange.getRequestURI().getPath()).toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();

		//--- Strony z linkami; na stronie UK wygrywa ostatni link
		page("uk.html", "uk_old.xls", "uk_new.xls");
		page("de.html", "de_new.xls");
		HSSFWorkbook	uk	= new HSSFWorkbook();
		// UK_ROWS holds a header and three rows, one without a ktype, so two rows should reach
		// each UK table; this file is also saved encrypted, unlike the DE one.
		TestData.sheet(uk, "MVL_UK", TestData.UK_ROWS);
		TestData.save(uk, new File(site, "uk_new.xls"), "uk_secret");
		HSSFWorkbook	de	= new HSSFWorkbook();
		TestData.sheet(de, "VERSION_DE", TestData.DE_ROWS);
		TestData.save(de, new File(site, "de_new.xls"), null);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void page(String name, String... files) throws Exception
	{
		String	html	= "<html><body>";
		for(String file : files)
			html += "<a href=\"http://127.0.0.1:" + server.getAddress().getPort() + "/" + file + "\" class=\"file\">" + file + " list</a>\n";
		Files.write(new File(site, name).toPath(), (html + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	//--- Kopia config.ini ze stronami testu, potem jeden przebieg programu
	private void run(String countries) throws Exception
	{
		File	config	= new File(base, "config.ini");
		// A config left by an earlier run is reused, so the last_file it recorded survives into
		// the second run of noUpdateForTheSameFile.
		Ini		ini		= new Ini(config.exists() ? config : new File("config.ini"));
		ini.put("checker", "check_countries", countries);
		for(String country : new String[] {"uk", "de"})
			ini.put("config_" + country, "check_site", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + country + ".html");
		ini.store(config);
		// The base path is the only argument, and the tests find the updated config, the log and
		// the downloaded file under it afterwards.
		Main.main(new String[] {base.getAbsolutePath()});
	}

	private String lastFile(String country) throws Exception
	{
		return new Ini(new File(base, "config.ini")).get("config_" + country, "last_file");
	}

	private String log() throws Exception
	{
		File	log	= new File(base, "logs/" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".log");
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void ukUpdate() throws Exception
	{
		run("uk");

		// The Audi row has no ktype and is left out of both tables.
		assertEquals("23456|VW|Golf|2.0 TDI GT|Hatchback|Car|2.0 TDI|2005|2010|1968|103|140|3\n"
				   + "34567|Ford|Focus|1.6 Zetec|Estate|Car|1.6|2008|2011|1596|74|100|3\n",
				TestData.select("SELECT ktype, make, model, variant, bodystyle, type, engine, rok_od, rok_do, ccm, kw, hp, profil_id "
							  + "FROM janusze.ebay_list_uk ORDER BY ktype"));
		assertEquals("23456\n34567\n", TestData.select("SELECT ktype FROM tecdoc_v4.ebay_list_uk ORDER BY ktype"));
		assertEquals("uk_new.xls", lastFile("uk"));
		assertTrue(new File(base, "uk_new.xls").exists());
		assertEquals("", TestData.select("SELECT * FROM janusze.ebay_list_de"));
	}

	@Test
	public void deUpdate() throws Exception
	{
		run("de");

		// DE ktypes were written as numeric cells, so 23456 comes back as 23456.0; the Opel row
		// with no ktype is dropped.
		assertEquals("23456.0|VW|Golf|2.0 TDI|1K|0603/AVS|1968 | 103 | 140 |2008|03|2012|11\n"
				   + "45678.0|BMW|3er|320d|E90|0005/BGE|1995 | 120 | 163 |2005|01|2011|12\n",
				TestData.select("SELECT ktype, marke, modell, typ, platform, hsn_tsn, ccm, kw, ps, rok_od, mies_od, rok_do, mies_do "
							  + "FROM janusze.ebay_list_de ORDER BY ktype"));
		assertEquals("23456.0|2008|2012|03|11\n45678.0|2005|2011|01|12\n",
				TestData.select("SELECT ktype, rok_od, rok_do, mies_od, mies_do FROM tecdoc_v4.ebay_list_de ORDER BY ktype"));
		assertEquals("de_new.xls", lastFile("de"));
		assertEquals("", TestData.select("SELECT * FROM janusze.ebay_list_uk"));
	}

	@Test
	public void bothCountries() throws Exception
	{
		run("both");

		assertEquals("2|2|2|2\n", TestData.select("SELECT (SELECT COUNT(*) FROM janusze.ebay_list_uk), (SELECT COUNT(*) FROM tecdoc_v4.ebay_list_uk), "
												+ "(SELECT COUNT(*) FROM janusze.ebay_list_de), (SELECT COUNT(*) FROM tecdoc_v4.ebay_list_de)"));
		assertEquals("uk_new.xls", lastFile("uk"));
		assertEquals("de_new.xls", lastFile("de"));
		assertTrue(log().contains("(DE)> Yay! Job is done"));
	}

	@Test
	public void noUpdateForTheSameFile() throws Exception
	{
		run("uk");
		// Deleting a row after the first run proves the second run inserts nothing, because the
		// newest link still matches last_file.
		TestData.update("DELETE FROM janusze.ebay_list_uk WHERE ktype = '34567'");

		run("uk");

		assertTrue(log().contains("(UK)> Don't need to update"));
		assertEquals("23456\n", TestData.select("SELECT ktype FROM janusze.ebay_list_uk"));
		assertEquals("2\n", TestData.select("SELECT COUNT(*) FROM tecdoc_v4.ebay_list_uk"));
	}

	@Test
	public void unknownCountrySetting() throws Exception
	{
		// An unrecognised country ends the run before any site is checked, so last_file keeps its
		// value from the repository config.
		run("fr");

		assertTrue(log().contains("(APP)> Error: Set country in configuration file"));
		assertFalse(log().contains("Checking for updates"));
		assertEquals("", lastFile("uk"));
	}

	@Test
	public void logFileHoldsTheLinesMeantForIt() throws Exception
	{
		run("uk");

		String	log	= log();
		assertTrue(log.startsWith("(APP)> Application started * "));
		assertTrue(log.contains("(DB)> Database connection established * "));
		// Four is the header plus the three data rows of UK_ROWS, counted before rows without a
		// ktype are dropped.
		assertTrue(log.contains("(UK)> Loaded 4 rows * "));
		assertTrue(log.contains("(DB)> Database connection terminated * "));
		assertFalse(log.contains("Connecting to database"));
	}
}
