/*
 * Tracks a rising offence level for each player and punishes each reported offence. Below the
 * configured limit the player is kicked, and at or above it they get a timed ban. The main
 * constructor loads MaxConfig.yml and levels.yml, then builds three detector listeners, passes
 * each the loaded config and this instance, and registers them. Levels are kept in levels.yml or,
 * in MySQL mode, in a levels table that is copied into the lvls map before each read. A player
 * without the gm permission who switches to creative mode is also treated as an offence.
 */
package io.github.fenveto.maxdetecter.CheatDet;

import io.github.fenveto.maxdetecter.CheatDet.detecters.BowShot;
import io.github.fenveto.maxdetecter.CheatDet.detecters.ChatDetecter;
import io.github.fenveto.maxdetecter.CheatDet.detecters.Movement;
import io.github.fenveto.maxdetecter.Punishments.BanManager;
import io.github.fenveto.maxdetecter.SQL.Connect;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.plugin.Plugin;

public class CheatMain implements Listener {

	private FileConfiguration data = null;
	private File customConfigFile = null;
	private FileConfiguration data2 = null;
	private File customConfigFile2 = null;
	private Plugin plugin;
	private BanManager banManager;
	private boolean mysql;
	/**
	 * Cache of UUID to level, filled from the whole levels table by updatelvls; entries are added
	 * or overwritten but never removed here.
	 */
	private Map<UUID, Integer> lvls = new HashMap<UUID, Integer>();
	private BowShot bowdetecter;
	private Movement movement;
	private ChatDetecter chatDetecter;

	/**
	 * load must run before the detectors are built, since each of them receives the loaded data
	 * object.
	 */
	public CheatMain(Plugin plugin, BanManager ban, boolean mysql) {

		this.mysql = mysql;
		this.plugin = plugin;
		this.banManager = ban;
		load();
		bowdetecter = new BowShot(data, mysql, plugin, this);
		movement = new Movement(data, mysql, plugin, this);
		chatDetecter = new ChatDetecter(data, mysql, plugin, banManager, this);
		Bukkit.getServer().getPluginManager().registerEvents(bowdetecter, plugin);
		Bukkit.getServer().getPluginManager().registerEvents(movement, plugin);
		Bukkit.getServer().getPluginManager().registerEvents(chatDetecter, plugin);
	}

	/**
	 * Only loads the files: no ban manager is set and no detectors are built or registered.
	 */
	public CheatMain(Plugin plugin,  boolean mysql) {
		super();

		this.plugin = plugin;
		this.mysql = mysql;
		load();

	}
	
    private void load(){
		
		// Both files are loaded in either mode: MaxConfig.yml holds the thresholds. With MySQL,
		// hackKick reads the levels from the database instead of levels.yml.
		this.customConfigFile = new File(plugin.getDataFolder()+"/CheatDetecter", "MaxConfig.yml");
		this.customConfigFile2 = new File(plugin.getDataFolder()+"/CheatDetecter", "levels.yml");
		
		//Check to see if config files exitd. If not it make them!
		if (!customConfigFile.exists()) {
			// Only MaxConfig.yml is copied from the jar; a missing levels.yml loads as an empty
			// configuration, and the save below writes it to disk.
			plugin.saveResource("CheatDetecter/MaxConfig.yml", false);
		}
		data = YamlConfiguration.loadConfiguration(customConfigFile);
		data2 = YamlConfiguration.loadConfiguration(customConfigFile2);
		save();
		
	}
	
	public void save(){
		
		try {
			data.save(customConfigFile);
			data2.save(customConfigFile2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void updatelvls(){
		
		ResultSet rs = null;
		try {
			// Reads every row, so each call refreshes the levels of all players, not only the one
			// being punished.
			rs = Connect.con("SELECT * FROM ", "levels");
			while (rs.next()) {

				lvls.put(UUID.fromString(rs.getString("UUID")), rs.getInt("lvl"));
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public void hackKick(String reason, Player p){
		
		int lvl = 0;
		try{
			if (mysql) {
				updatelvls();
				// A player with no cached row makes get return null; unboxing that throws, the
				// empty catch below swallows it, and lvl stays 0.
				lvl = lvls.get(p.getUniqueId());
			} 
			else {
				lvl = data2.getInt(p.getUniqueId().toString());
			}
		}
		catch (Exception e){
			
		}
		// The count is raised before the comparison: with LEVELBAN 3, a stored 1 becomes 2 and
		// only kicks, while a stored 2 becomes 3 and bans.
		lvl++;
		if (lvl < data.getInt("LEVELBAN")) {

			banManager.kickBanned(p, "Hacking");
		} 
		else {
			Calendar date = Calendar.getInstance();
			long t = date.getTimeInMillis();
			// BANTIME is in minutes and may be fractional, so 1.5 puts the ban end 90,000 ms after
			// now.
			Date finaldate = new Date(t + (long) (data.getDouble("BANTIME") * 60000.0));

			banManager.tempban(p.getUniqueId(), reason, "MaxDetecter", finaldate);
		}
		
		// The new level is stored after the punishment, so a failed write leaves the kick or ban
		// already applied.
		if (mysql) {
			try {
				// The given UPDATE changes only an existing row, so a player without one gets it first.
				if (!lvls.containsKey(p.getUniqueId())) {
					// The 0 inserted here is replaced by the UPDATE that runs straight after it.
					Connect.upcon("INSERT INTO ", "levels (UUID, lvl) VALUES (?, ?)", p.getUniqueId().toString(), 0);
				}
				Connect.upcon("UPDATE ", "levels\n" + "SET lvl='" + lvl + "'\n" + "WHERE UUID='" + p.getUniqueId() + "' ");
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// Keys are UUID strings at the top level of levels.yml, and saving at once keeps the
			// file current after every offence.
			data2.set(p.getUniqueId().toString(), lvl);
			save();
		}
	}
	
	@EventHandler
	public void onGamemodeChange(PlayerGameModeChangeEvent event) {
		
		// Only a switch into creative counts; a change to any other mode passes without a check.
		if (event.getNewGameMode() == GameMode.CREATIVE) {
			if (!event.getPlayer().hasPermission("MaxDetector.gm")) {
				this.hackKick("[MaxDetecter] Changed Gamemode to cretive!", event.getPlayer());
				
			}
		}
	}
	@EventHandler
	public void itemBreak(PlayerItemBreakEvent event) {
		System.out.println("breaked!");
	}
	public void resetPlayer(Player p){
		// Setting the key to null removes it, so the next hackKick starts from 0. With MySQL the
		// stored level goes back to 0 as well.
		data2.set(p.getUniqueId().toString(), null);
		save();
		if (mysql) {
			try {
				Connect.upcon("UPDATE ", "levels SET lvl = ? WHERE UUID = ?", 0, p.getUniqueId().toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
