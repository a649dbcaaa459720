/*
 * Fetches a web page with jsoup, takes the last link ending in .xls, derives the file name from
 * its URL and compares that name with last_file in config.ini. CountryChecker calls
 * checkForUpdates first, since downloadFile relies on the path and fileName it sets.
 */
package dravilix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class UpdateChecker {
	public String path = "";
	public String fileName = "";
	private String path_to_site = "";
	private String country = "";

	public UpdateChecker(String path_to_site, String country) {
		this.path_to_site = path_to_site;
		this.country = country;
	}

	public String checkForUpdates() throws IOException {
		Document doc = Jsoup.connect(path_to_site).get();
		// Get all links to .xls files.
		Elements links = doc.select("a[href$=.xls]");

		// The HTML of the matched anchors is split on spaces. The last token holding both href=
		// and .xls wins, and linkString stays empty if no token does.
		String[] linkTokens = links.toString().split(" ");
		String linkString = "";

		for (String part : linkTokens) {
			if (part.contains(".xls") && part.contains("href="))
				linkString = part;
		}

		if (country == "uk")
			path = linkString.replace("href=", "").replace("\"", "");
		else if (country == "de")
			path = linkString.replace("href=", "").replace("\"", "").replace("title=", "").replace(">Nutzungsbedingungen",
					"");

		String[] pathParts = path.split("/");
		// The name is the text after the last slash, so ".../data/list.xls" gives "list.xls".
		fileName = pathParts[pathParts.length - 1];

		// A name that differs from last_file counts as an update. An equal name returns null.
		if (Main.ini.get("config_" + country, "last_file").compareTo(fileName) != 0)
			return fileName;

		return null;
	}

	public void downloadFile() throws IOException {
		URL website = new URL(path);
		try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
				FileOutputStream fos = new FileOutputStream(Main.absolutePath + fileName)) {
			// Writes to Main.absolutePath + fileName, the path that CountryChecker clears
			// beforehand and reads afterward. try-with-resources closes both channels.
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
		}
	}

}
