package io.github.fenveto.maxdetecter.Updater;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.Plugin;
import org.w3c.dom.Element;

/**
 * Reads the plugin's files feed, tells whether its newest item is a newer version, and can download
 * that item into the server's update folder, where the server installs it at its next start.
 */
public class Update {

	private Plugin plugin;
	private String url;

	public Update(Plugin plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}

	public void say_update() {
		String[] newest = newest();
		if (newest == null) {
			return;
		}
		if (isNewer(newest)) {
			plugin.getLogger().info("A newer version is out: " + newest[0] + " " + newest[1]);
		} else {
			plugin.getLogger().info("MaxDetecter is up to date.");
		}
	}

	public void merge() {
		String[] newest = newest();
		if (newest == null || !isNewer(newest)) {
			return;
		}
		File jar = new File(plugin.getServer().getUpdateFolderFile(), "MaxDetecter.jar");
		jar.getParentFile().mkdirs();
		try (InputStream in = new URL(newest[1]).openStream()) {
			Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			plugin.getLogger().info("Downloaded " + newest[0] + " to " + jar.getPath());
		} catch (Exception e) {
			plugin.getLogger().warning("Could not download " + newest[1] + ": " + e);
		}
	}

	// A title that does not name the running version is a newer one.
	private boolean isNewer(String[] newest) {
		return !newest[0].contains(plugin.getDescription().getVersion());
	}

	// The title and link of the feed's first item, or null when the feed can't be read.
	private String[] newest() {
		try (InputStream in = new URL(url).openStream()) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("item").item(0);
			return new String[] { item.getElementsByTagName("title").item(0).getTextContent().trim(),
					item.getElementsByTagName("link").item(0).getTextContent().trim() };
		} catch (Exception e) {
			plugin.getLogger().warning("Could not read the update feed " + url + ": " + e);
			return null;
		}
	}
}
