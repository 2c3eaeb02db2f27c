/*
 * Watches chat for the same message sent again quickly. Each player's last message is kept as its
 * time, text and repeat count. A repeat within SPAMTIME seconds warns once the count passes
 * SPAMNUMBER. Past SPAMMUTE it cancels the message, mutes the player for MUTETIME minutes through
 * BanManager and adds to a count for the player's address, with a broadcast and kick past
 * SPAMKICK. Once an address's count passes COMMONIP, any chat from it is cancelled and the player
 * kicked.
 */
package io.github.fenveto.maxdetecter.CheatDet.detecters;

import io.github.fenveto.maxdetecter.CheatDet.CheatMain;
import io.github.fenveto.maxdetecter.Punishments.BanManager;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class ChatDetecter implements Listener{
	private FileConfiguration data = null;
	private CheatMain cheatMain;
	private boolean mysql;
	private Plugin plugin;
	private BanManager banManager;
	/**
	 * Per player: index 0 is the Date of the last message, index 1 its text, and index 2 how many
	 * times in a row it was sent.
	 */
	private Map <Player, List<Object>> spammes = new HashMap<Player, List<Object>>();
	/**
	 * Counts mutes per socket address; entries are only added or raised, so they outlive a
	 * player's quit.
	 */
	private Map <InetSocketAddress, Integer> spammesIp = new HashMap<InetSocketAddress, Integer>();
	public ChatDetecter(FileConfiguration data, boolean mysql, Plugin plugin, BanManager banManager, CheatMain cheatMain) {
		this.data=data;
		this.mysql = mysql;
		this.plugin = plugin;
		this.cheatMain = cheatMain;
		this.banManager = banManager;
	}
	// Chat events come on several threads at once, so one runs here at a time.
	@EventHandler
	public synchronized void playerChat(AsyncPlayerChatEvent e){

		// This is null for a player's first message; the catch below then leaves g at 1 and te at
		// its starting value.
		List<Object> lastmeesge = spammes.get(e.getPlayer());
		List<Object> newlist = new ArrayList<Object>();
		newlist.add(new Date());
		newlist.add(e.getMessage());
		int g = 1;
		String te = "";
		try{
			// g counts the same message said again in a row; another message starts it at 1.
			if(e.getMessage().equals(lastmeesge.get(1))) g = (int) lastmeesge.get(2) +1;
			te =(String)  lastmeesge.get(1);
		}catch(NullPointerException e1){

		}
		newlist.add(g);
		if(spammesIp.containsKey(e.getPlayer().getAddress())){
			if(spammesIp.get(e.getPlayer().getAddress()) > data.getInt("COMMONIP")){
				// Players are kicked on the server's main thread, not on this chat thread.
				Bukkit.getScheduler().runTask(plugin, () -> e.getPlayer().kickPlayer("You are spamming to much!"));
				e.setCancelled(true);
				return;
			}
		}
		// The new record is stored before the checks below, so even a muted repeat moves the
		// stored time forward.
		spammes.put(e.getPlayer(), newlist);
		if(e.getMessage().equals(te)){
			Date d2 = null;
			long diff = 0;
			try
			{
				d2 = (Date) lastmeesge.get(0);
				Date d1 = new Date();
				diff = d1.getTime() - d2.getTime();
			}
			catch(Exception ex){
				System.err.println("[MaxDetecter] Didnt catch time! chatDetect");
				ex.printStackTrace();
			}

			// SPAMTIME is in seconds: with 5, a repeat less than 5000 ms after the previous
			// message counts.
			if(diff < data.getInt("SPAMTIME")*1000){
				if(g > data.getInt("SPAMNUMBER")){
					e.getPlayer().sendMessage("[MaxDetecter] You are spamming to much!");
				}
				if(g > data.getInt("SPAMMUTE")){
					int spam = 0;
					if(spammesIp.get(e.getPlayer().getAddress()) != null){
						spam = spammesIp.get(e.getPlayer().getAddress());
					}
					spam++;
					spammesIp.put(e.getPlayer().getAddress(), spam);
					long date = new Date().getTime();
					// MUTETIME is in minutes and may be fractional: a value of 1.5 adds 90000 ms
					// to the mute's end.
					date+=data.getDouble("MUTETIME")*60000.0;
					System.out.println("[MaxDetecter] Muted player "  + e.getPlayer().getName() + " for 1 minute.");
					banManager.tempMute(null, "[MaxDetecter] You have been muted for 1 minute!", e.getPlayer(), new Date(date));
					if(g > data.getInt("SPAMKICK")){
						Bukkit.getScheduler().runTask(plugin, () -> {
							Bukkit.getServer().broadcastMessage("[MaxDetecter] " + e.getPlayer().getName() + " kicked for spamming!");
							e.getPlayer().kickPlayer("You are spamming to much!");
						});
					}
					e.setCancelled(true);

				}
			}
		}
	}
	@EventHandler
	public synchronized void onQuit(PlayerQuitEvent e){
		spammes.remove(e.getPlayer());
	}
}
