// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);
}
