// Stand-in for the plugin statistics client: it collects nothing and sends stats nowhere.
package net.milkbowl.vault;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	public Metrics(Plugin plugin) throws IOException {
	}

	public boolean start() {
		return true;
	}
}
