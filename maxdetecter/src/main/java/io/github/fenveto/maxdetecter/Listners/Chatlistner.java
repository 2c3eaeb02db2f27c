/*
 * Cancels chat from any player whom BanManager reports as muted and tells them so; messages from
 * other players pass unchanged. The chat event may fire off the server's main thread, so isMuted
 * can be called there.
 */
package io.github.fenveto.maxdetecter.Listners;

import io.github.fenveto.maxdetecter.MaxDetecter;
import io.github.fenveto.maxdetecter.Punishments.BanManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Chatlistner implements Listener{
	private MaxDetecter main;
	private BanManager ban;
	public Chatlistner(MaxDetecter main, BanManager ban){
		this.main = main;
		this.ban = ban;
	}
	@EventHandler
	public void playerChat(AsyncPlayerChatEvent e){
		if(ban.isMuted(e.getPlayer())){
			e.setCancelled(true);
			e.getPlayer().sendMessage("[MaxDetecter] You are muted!");
			return;
		}
	}
}
