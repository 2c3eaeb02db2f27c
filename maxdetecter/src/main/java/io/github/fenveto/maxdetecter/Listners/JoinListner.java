/*
 * Kicks banned players as they join. It asks BanManager whether the joining player is banned and,
 * if so, has kickBanned remove them with the message "You are banned!". Other joins pass
 * untouched.
 */
package io.github.fenveto.maxdetecter.Listners;

import io.github.fenveto.maxdetecter.CheatDet.CheatMain;
import io.github.fenveto.maxdetecter.MaxDetecter;
import io.github.fenveto.maxdetecter.Messages.NormalMessage;
import io.github.fenveto.maxdetecter.Punishments.BanManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListner implements Listener{
	private MaxDetecter main;
	private BanManager banManager;
	private CheatMain cheatMain;
	private NormalMessage msg = new NormalMessage();

	public JoinListner(BanManager banManager, CheatMain cheat){
		this.banManager = banManager;
		cheatMain = cheat;
	}
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		if(banManager.isBanned(event.getPlayer())){
			banManager.kickBanned(event.getPlayer(), "You are banned!");
		}
	}
}
