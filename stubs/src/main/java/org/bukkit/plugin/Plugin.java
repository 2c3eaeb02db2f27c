// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	File getDataFolder();

	void saveResource(String path, boolean replace);

	Logger getLogger();

	PluginDescriptionFile getDescription();

	Server getServer();
}
