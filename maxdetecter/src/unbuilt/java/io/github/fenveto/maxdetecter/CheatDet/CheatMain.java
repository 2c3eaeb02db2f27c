package io.github.fenveto.maxdetecter.CheatDet;

import io.github.fenveto.maxdetecter.Listners.JoinListner;
import io.github.fenveto.maxdetecter.Punishments.BanManager;
import io.github.fenveto.maxdetecter.SQL.Connect;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Listener that flags fast horizontal moves and repeated chat lines; alert levels go to SQL when
 * mysql is true, else to levels.yml.
 */
public class CheatMain implements Listener {

	// condis file
	private FileConfiguration data = null;
	private File customConfigFile = null;
	
	private FileConfiguration data2 = null;
	private File customConfigFile2 = null;
	private Plugin plugin;
	private BanManager banManager;
	
	// join listner
	private JoinListner joinListner;
	
	private Map<Player,List<Object>> players  = new HashMap<Player,List<Object>>();
	private Map<Player,List<Location>> playerloc  = new HashMap<Player,List<Location>>();
	private Map<Player,Boolean> lastground  = new HashMap<Player,Boolean>();
	private Map<Player,Boolean> running  = new HashMap<Player,Boolean>();
	private Map<Player,List<Object>> spammes  = new HashMap<Player,List<Object>>();
	
	// if using sql
	private boolean mysql;
	
	// alert levels
	private Map<UUID,Integer> lvls = new HashMap<UUID,Integer>();
	
	
	
	/**
	 * With mysql true the alert levels go to MySQL. The YAML files are loaded in either mode, as
	 * MaxConfig.yml holds the thresholds, and the save() call writes them at once, creating
	 * levels.yml if absent.
	 */
	public CheatMain(Plugin plugin, BanManager ban, boolean mysql) {
		// if using sql
		this.mysql = mysql;
		
		// inisilize plugin
		this.plugin = plugin;
		
		// banmanager		
		this.banManager = ban;
		
		// create configs
		this.customConfigFile = new File(plugin.getDataFolder() + "/CheatDetecter", "MaxConfig.yml");
		this.customConfigFile2 = new File(plugin.getDataFolder() + "/CheatDetecter", "levels.yml");
		if (!customConfigFile.exists()){
	        plugin.saveResource("CheatDetecter/MaxConfig.yml", false);
	    }
		
		this.data = YamlConfiguration.loadConfiguration(this.customConfigFile);
		this.data2 = YamlConfiguration.loadConfiguration(this.customConfigFile2);
		save();
		
	}
	
	/**
	 * I/O errors are printed and not rethrown.
	 */
	public void save() {
		
		try {
			this.data.save(this.customConfigFile);
			this.data2.save(this.customConfigFile2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads every row of the levels table into lvls, keyed by the UUID column.
	 */
	public void updatelvls() {
		ResultSet rs = null;
		try {
			rs = Connect.con("SELECT * FROM ", "levels");
			while (rs.next()) {
				lvls.put(UUID.fromString(rs.getString("UUID")), rs.getInt("lvl"));
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	@EventHandler(priority=EventPriority.MONITOR)
	public void onMove(PlayerMoveEvent event){
		boolean lastbol = true;
		boolean lastrun = false;

		// A missing entry unboxes null and throws; catching it keeps the defaults, on ground and
		// not running, for a player's first move.
		try {
			lastbol = this.lastground.get(event.getPlayer());
		 } catch( NullPointerException e )  {
		}
		
		try {
			lastrun = this.running.get(event.getPlayer());
		 } catch( NullPointerException e )  {
		}
		
		boolean von = event.getPlayer().isOnGround();
		boolean runn = event.getPlayer().isSprinting();
		
		// Current state is stored now so the next move event reads it as the previous one.
		this.lastground.put(event.getPlayer(), von);
		this.running.put(event.getPlayer(), runn);
		
		double c = 0;
		
		// The limit is compared with c, the squared horizontal distance, so config speeds are in
		// squared blocks: a move of 0.3 and 0.4 gives c = 0.25.
		double multipler = this.data.getDouble("XZ_Speed");
		
		// Flying players and those with MaxDetecter.cheat skip measurement, so c stays 0 and no
		// setback happens.
		if (!(event.getPlayer().isFlying()) && !event.getPlayer().hasPermission("MaxDetecter.cheat")) {
		if(event.getPlayer().isSprinting() || lastrun) multipler = this.data.getDouble("XZ_RunSpeed");
		List<Location> newList  = new ArrayList<Location>();
		if (!this.playerloc.containsKey(event.getPlayer())) {
			newList.add(event.getPlayer().getLocation());
		} else {
			// The list becomes [previous, current]; setback relies on index 0 being the previous
			// position.
			newList.add(this.playerloc.get(event.getPlayer()).get(this.playerloc.get(event.getPlayer()).size() - 1));
			newList.add(event.getPlayer().getLocation());
			
			int lang = newList.size();
			double a = newList.get(lang - 1).getX() - newList.get(lang - 2).getX();
			double b = newList.get(lang - 1).getZ() - newList.get(lang - 2).getZ();
			
			// if negetive
			if (a < 0) a = a * -1;
			if (b < 0) b = b * -1;
			
			// square length
			c = (a * a) + (b * b);
			
		}
		this.playerloc.put(event.getPlayer(), newList);
		}
		
		List<Object> addlist  = new ArrayList<Object>();
		
		// if jump
		if(!von || !lastbol) {
			if(event.getPlayer().isSprinting() || lastrun) {
				multipler = multipler + this.data.getDouble("JUMBBOOSTRUN");
				// running jump
			} else {
				// walking jump
				multipler = multipler + this.data.getDouble("JUMBBOOST");
			}
		}

		// if to long
		if (c > multipler) {
			
			// skip moves between worlds
			if (this.playerloc.get(event.getPlayer()).get(0).getWorld() != this.playerloc.get(event.getPlayer()).get(1).getWorld()) return; 
			
		// teleport back
		this.setback(event.getPlayer(), c, multipler);
		
		// if player is already on the list
		if (this.players.containsKey(event.getPlayer())) {
			
			addlist.clear();
			
			// get his level
			int a = Integer.parseInt(String.valueOf(this.players.get(event.getPlayer()).get(1)));
				
			// add 1 to his level
			a++;
			
			// get lass walk
			Date sincedat = (Date) this.players.get(event.getPlayer()).get(0);
			// get current time
			Date now = new Date();
			
			// current time getTimeInMillis();
			long diff = now.getTime() - sincedat.getTime();
			
			// add now and level to new list
			addlist.add(now);
			addlist.add(a);
			// if time from last sprint is to long make a new one
			if (diff > (1000 * this.data.getDouble("TIMEBETWEENRESET"))) {
				// set time = now and start the level again at 1
				addlist.set(1, 1);
				this.players.put(event.getPlayer(), addlist);
			} else if (diff > (1000 * this.data.getDouble("TIMEBETWEENWARN"))) {
				this.players.put(event.getPlayer(), addlist);
				if (a > 2) {
					// to many alerts did it kick or ban!
					if (a > this.data.getInt("LEVELSKICK")) this.hackKick("Speed_Hacking", event.getPlayer());
					event.getPlayer().sendMessage("[MaxDetecter] Easy! You are running to fast! Slow down or you might get kick/banned!");
					System.out.println("[MaxDetecter] Detected a player who might bee speedhacking");
					
				}
			}
			
		} else {
			addlist.clear();
			
			// add now and level to new list
			addlist.add(new Date());
			// A first flagged move starts the player at level 1.
			addlist.add(1);
			this.players.put(event.getPlayer(), addlist);
			
		}
		
				}
			
	}
		
	/**
	 * Moves the player back to the allowed share of the move, keeping the old Y and facing. multi
	 * and lengde are squared lengths: old x 0, current x 2, multi/lengde 0.25 gives x 1.
	 */
	private void setback(Player p, double lengde, double multi) {
		
		Location oldloc = this.playerloc.get(p).get(0).clone();
		
		// share of the move that is allowed
		double pros = Math.sqrt(multi / lengde);
		
		oldloc.setX(oldloc.getX() + ((p.getLocation().getX() - oldloc.getX()) * pros));
		oldloc.setZ(oldloc.getZ() + ((p.getLocation().getZ() - oldloc.getZ()) * pros));
		
		p.teleport(oldloc);

		
		System.out.println("[MaxDetecter] teleportet player back");
	}
	
	public void removeFromList(Player p) {
		this.players.remove(p);
	}
	
	private void hackKick(String reason, Player p) {
		int lvl = 0;
		// A missing level falls back to 0 through the caught exception.
		try { if (mysql) { updatelvls(); lvl = this.lvls.get(p.getUniqueId()); } else lvl = this.data2.getInt(p.getUniqueId().toString());  } catch (Exception e) {}
		lvl++;
		// Below LEVELBAN the player is kicked; from then on they are tempbanned for BANTIME
		// minutes.
		if (lvl < this.data.getInt("LEVELBAN")) this.banManager.kickBanned(p,"Hacking"); else {
			Calendar date = Calendar.getInstance();
			long t = date.getTimeInMillis();
			Date finaldate = new Date(t + (long) (this.data.getDouble("BANTIME") * 60000));
			
			this.banManager.tempban(p.getUniqueId(), reason, "MaxDetecter", finaldate);
		}
		if (mysql) {
			try {
				// The UPDATE changes only an existing row, so a player without one gets it first.
				if (!this.lvls.containsKey(p.getUniqueId())) Connect.upcon("INSERT INTO ", "levels (UUID, lvl) VALUES (?, ?)", p.getUniqueId().toString(), 0);
				Connect.upcon("UPDATE ", "levels\nSET lvl='" + lvl + "'\n" + "WHERE UUID='" + p.getUniqueId() + "' ");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			this.data2.set(p.getUniqueId().toString(), lvl);
			this.save();
		}
		
	}
	
	// Chat events come on several threads at once, so one runs here at a time.
	@EventHandler
	public synchronized void playerChat(AsyncPlayerChatEvent e) {
		
		// Each entry is [time, message, count]; the count grows while the same message is said
		// again in a row, and another message starts it at 1.
		List<Object> lastmeesge = this.spammes.get(e.getPlayer());
		
		// get time and 
		List<Object> newlist  = new ArrayList<Object>();
		newlist.add(new Date());
		newlist.add(e.getMessage());
		
		int g = 1;
		String te = "";
		
		try {
			// On a player's first message the lookup is null, leaving count 1 and an empty
			// previous text.
			if (e.getMessage().equals(lastmeesge.get(1))) g = (int) lastmeesge.get(2) + 1;
			te = (String) lastmeesge.get(1);
		 } catch( NullPointerException s )  {
			 
		}
		
		newlist.add(g);
		this.spammes.put(e.getPlayer(), newlist);
		
		
		if (e.getMessage().equals(te)) {
		
		// get time
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date d1 = new Date();
		Date d2 = null;
		String a;
		long diff = 0;
		// Any failure in this block leaves diff at 0.
		try {
			a = format.format(d1);
			d1 = format.parse(a);
			// match time
			d2 = format.parse(format.format((Date) lastmeesge.get(0)));
	         //in milliseconds
			diff = d1.getTime() - d2.getTime();
		} catch (Exception e1) {}
		
		// Above SPAMNUMBER the repeat is cancelled with a warning; above SPAMKICK the player is
		// also kicked, on the server's main thread. SPAMTIME is in seconds.
		if (diff < this.data.getInt("SPAMTIME") * 1000 && g > this.data.getInt("SPAMNUMBER")) {
			e.getPlayer().sendMessage("[MaxDetecter] You are spamming to much!");
			if (g > this.data.getInt("SPAMKICK")) {
				Bukkit.getScheduler().runTask(this.plugin, () -> {
					Bukkit.getServer().broadcastMessage("[MaxDetecter] " + e.getPlayer().getName() + " kicked for spamming!");
					e.getPlayer().kickPlayer("You are spamming to much!");
				});
			}
			e.setCancelled(true);
		}
	}
	}
	
	// if player changes game mode to creative
	@EventHandler
	public void onGamemodeChange(PlayerGameModeChangeEvent event) {
		// check if it is going to be in creative
		if (event.getNewGameMode() == GameMode.CREATIVE) {
			// if player is creative and do not have permission to
			if (!event.getPlayer().hasPermission("MaxDetector.gm")) this.hackKick("[MaxDetecter] Changed Gamemode to cretive!", event.getPlayer());
		}		
	}
	@EventHandler
	public synchronized void onQuit(PlayerQuitEvent event) {
		// Drops the player's entries so a rejoin starts from level 1 and a first move.
		this.removeFromList(event.getPlayer());
		this.lastground.remove(event.getPlayer());
		this.running.remove(event.getPlayer());
		this.playerloc.remove(event.getPlayer());
		this.spammes.remove(event.getPlayer());
	}
	
	// if an item of a player breaks
	@EventHandler
	public void itemBreak(PlayerItemBreakEvent event) {
		System.out.println("breaed!");
	}
	
	public void resetPlayer(Player p) {
		// Clears the YAML level entry and saves at once; with MySQL the stored level goes back to 0.
		this.data2.set(p.getUniqueId().toString(), null);
		this.save();
		if (mysql) {
			try {
				Connect.upcon("UPDATE ", "levels SET lvl = ? WHERE UUID = ?", 0, p.getUniqueId().toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
