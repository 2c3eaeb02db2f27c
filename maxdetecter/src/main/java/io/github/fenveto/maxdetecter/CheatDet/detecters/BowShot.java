/*
 * Throttles bow shots by players without the MaxDetecter.cheat permission. For each player it
 * keeps a three-item list: the time of the last recorded shot, a fast-shot count and a slow-shot
 * count. Each shot compares the gap since that time with BOWSHOTSPEED scaled by draw force. A shot
 * that comes too soon is cancelled, warned and counted, and once the count passes BOWSHOOT the
 * player is kicked through CheatMain. Enough well-spaced shots clear both counts, and quitting
 * drops the record.
 */
package io.github.fenveto.maxdetecter.CheatDet.detecters;

import io.github.fenveto.maxdetecter.CheatDet.CheatMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class BowShot implements Listener{
	/**
	 * Keyed by player; index 0 is a Date, and indexes 1 and 2 are Integer counts, as written by
	 * record.
	 */
	private Map<Player,List<Object>> shoot = new HashMap<Player,List<Object>>();
	private FileConfiguration data = null;
	private CheatMain cheatMain;
	private boolean mysql;
	private Plugin plugin;
	public BowShot(FileConfiguration data, boolean mysql, Plugin plugin, CheatMain cheatMain) {
		this.data=data;
		this.mysql = mysql;
		this.plugin = plugin;
		this.cheatMain = cheatMain;
	}
	@EventHandler
	public void onShoot(EntityShootBowEvent event){
		if(!(event.getEntity() instanceof Player)) return;
		Player shooter = ((Player) event.getEntity());
		if(shooter.hasPermission("MaxDetecter.cheat")) return;
		Date today = new Date();
		if(!shoot.containsKey(shooter)){
			// The first shot seen for a player is only timed, never judged.
			record(shooter, 0, 0);
			return;
			}
		List<Object> shotlist = shoot.get(shooter);
		Date lastshot = (Date) shotlist.get(0);
		int attemps = Integer.parseInt(String.valueOf(shotlist.get(1)));
		System.out.println(data.getInt("BOWSHOTSPEED"));
		int bowtime  = data.getInt("BOWSHOTSPEED");
		// Force runs from 0 to 1, so a weaker draw allows a shorter gap: with BOWSHOTSPEED 1000
		// and force 0.5, shots less than 500 ms apart are too fast.
		if((today.getTime() - lastshot.getTime())<(bowtime*event.getForce())){
			if(attemps > data.getInt("BOWSHOOT")){
				// The kick path leaves the record as it was, so its time and count do not change.
				cheatMain.hackKick("[MaxDetecter] You hve been shooting to fast!", shooter);
			}else{
				attemps ++;
				record(shooter, attemps, 0);
				shooter.sendMessage("[MaxDetecter] You are shooting to fast!");
			}

			event.setCancelled(true);
		}else{
			// With BOWSHOOTRES 3, slow shots raise this count to 1, 2 and 3, and the fourth resets
			// both counts to 0; a too-fast shot sets it back to 0.
			int attmpres = Integer.parseInt(String.valueOf(shotlist.get(2)));
			if(attmpres >= data.getInt("BOWSHOOTRES")){
				record(shooter, 0, 0);
			}else{
				attmpres ++;
				record(shooter,attemps,attmpres);
			}
		}
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent event){
		shoot.remove(event.getPlayer());
	}
	private void record(Player shooter,int attemps,int attempsRes){
		Date today = new Date();
		List<Object> shotlist = new ArrayList<Object>();
		shotlist.add(today);
		shotlist.add(attemps);
		shotlist.add(attempsRes);
		shoot.put(shooter,shotlist);
	}
}
