// Stand-in for the Bukkit API (no registry serves it): a player known by name and UUID, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
	private final String name;
	private final UUID uuid;

	public OfflinePlayer(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	// As on a server, the same player is the same key across logins.
	@Override
	public boolean equals(Object other) {
		return other instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) other).uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}
}
