/*
 * Listens for player kick events and keeps the main plugin object, but its handler leaves each
 * kick event unchanged.
 */
package io.github.fenveto.maxdetecter.Listners;

import io.github.fenveto.maxdetecter.MaxDetecter;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

public class KickListner implements Listener{
	private MaxDetecter main;
	public KickListner(MaxDetecter main){
		this.main = main;

	}
	@EventHandler
	public void onKick(PlayerKickEvent event){
	}
}
