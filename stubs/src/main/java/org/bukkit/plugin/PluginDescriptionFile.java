// Stand-in for the Bukkit API (no registry serves it): what plugin.yml says of a plugin.
package org.bukkit.plugin;

import java.io.Reader;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
	private final YamlConfiguration yml;

	public PluginDescriptionFile(Reader reader) {
		yml = YamlConfiguration.loadConfiguration(reader);
	}

	public String getName() {
		return yml.getString("name");
	}

	public String getMain() {
		return yml.getString("main");
	}

	public String getVersion() {
		return yml.getString("version");
	}

	// The commands by name, each with its usage and other settings.
	public ConfigurationSection getCommands() {
		return yml.getConfigurationSection("commands");
	}
}
