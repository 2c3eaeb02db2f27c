/*
 * Kicks a player with the full message, tells every online player the shorter original reason, and
 * reports whether the player is gone from the server afterwards.
 */
package io.github.fenveto.maxdetecter.Messages;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class NormalMessage {
	
	public boolean banKick(Player p,String message, String originalMessage) {
		
		String name = p.getName();
		p.kickPlayer(message);
		Bukkit.getServer().broadcastMessage(name + " got kicked because: " + originalMessage);
		if(!p.isOnline()) return true;
		else return false;
}
}
