/*
 * Bukkit plugin entry point that wires the moderation and cheat-detection pieces together and
 * handles admin commands. onEnable makes the data folder and default config, starts metrics, opens
 * a MySQL connection when Database is "mysql", and checks for updates. It then builds one
 * BanManager that the chat listener, CheatMain and the join listener all share, and registers the
 * listeners. onCommand sends each command by name to BanManager, CheatMain or direct player calls,
 * and onDisable saves both stores before closing SQL.
 */
package io.github.fenveto.maxdetecter;

import io.github.fenveto.maxdetecter.CheatDet.CheatMain;
import io.github.fenveto.maxdetecter.Listners.Chatlistner;
import io.github.fenveto.maxdetecter.Listners.JoinListner;
import io.github.fenveto.maxdetecter.Listners.KickListner;
import io.github.fenveto.maxdetecter.Punishments.BanManager;
import io.github.fenveto.maxdetecter.SQL.Connect;
import io.github.fenveto.maxdetecter.Updater.Update;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.Metrics;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MaxDetecter extends JavaPlugin implements Listener {
	
	private JoinListner joinListner;
	private BanManager banManager;
	/**
	 * Set by setupPermissions from the Vault service; stays null when no provider is registered.
	 */
	public static Permission permission = null;
	private KickListner kickListner;
	private Chatlistner chatlistner;
	private CheatMain cheatMain;
	/**
	 * Assigned only in MySQL mode, so it is null with the YAML store.
	 */
	public static Connect sql;
	protected Update up;
	public Logger log;
	
	@Override
	public void onEnable() {
		 
	    log = this.getLogger();
	    // saveResource with false keeps any config.yml the admin already edited.
	    if (!getDataFolder().exists()) { getDataFolder().mkdir(); }
	    File configFile = new File(getDataFolder(), "config.yml");
	    if (!configFile.exists()) {
	            saveResource("config.yml", false);
	    }
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		    // Failed to submit the stats :-(
		}
		// This flag means "MySQL in use" and is passed to BanManager and CheatMain.
		Boolean mysql = false;
		if (getConfig().getString("Database").equalsIgnoreCase("mysql")) {
			String host = getConfig().getString("Mysql.Host");
			String user = getConfig().getString("Mysql.Username");
			String pass = getConfig().getString("Mysql.Password");
			String db = getConfig().getString("Mysql.DBName");
			String prefix = getConfig().getString("Mysql.DBprefix");
			int port = getConfig().getInt("Mysql.Port");
			// The connection is opened before BanManager and CheatMain are built with the mysql
			// flag set to true.
			sql = new Connect(this, host, user, pass, db, prefix, port);
			sql.open();
			mysql = true;
			
		}
		
		String url = "http://dev.bukkit.org/bukkit-plugins/maxdetecter/files.rss";
        up = new Update(this, url);
        // The update notice always runs, but files are merged only when AUTO_UPDATE is true.
        up.say_update();
        if (getConfig().getBoolean("AUTO_UPDATE")) {
        	up.merge();
        }
        // BanManager must exist first because the chat listener, CheatMain and the join listener
        // take it, and CheatMain must exist before the join listener.
        banManager = new BanManager(mysql, this);
		kickListner = new KickListner(this);
		chatlistner = new Chatlistner(this, banManager);
		this.cheatMain = new CheatMain(this, this.banManager, mysql);
		this.joinListner = new JoinListner(banManager, cheatMain);
		Bukkit.getServer().getPluginManager().registerEvents(joinListner, this);
        Bukkit.getServer().getPluginManager().registerEvents(kickListner, this); 
        Bukkit.getServer().getPluginManager().registerEvents(chatlistner, this);
        Bukkit.getServer().getPluginManager().registerEvents(cheatMain, this);
        setupPermissions();
	}
	
	public void onDisable() {
		// Both managers save before the connection closes.
		this.banManager.save();
		this.cheatMain.save();
		// only set when the MySQL database is used
		if (sql != null) sql.close();
	}
	
	private boolean setupPermissions()
    {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        // No plugin has registered a Permission service, so permission stays null.
        if (rsp == null) return false;
        permission = rsp.getProvider();
        return permission != null;
    }
	
/**
 * Returning false makes Bukkit show the command's usage text, and p stays null when the console
 * sends the command.
 */
public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		Player p = null;
		if (sender instanceof Player) {
		    p = (Player) sender;
		} 
		if (cmd.getName().equalsIgnoreCase("ban") && args.length > 0) {
			String reason = "";
			// Words after the name are joined, each followed by a space, so "ban Alex grief here"
			// gives the reason "grief here ".
			for (int i = 1; i < args.length; i++) {
				reason = reason + args[i] + " ";
			}
			// A player who is not online gets the usage text; the console bans under its own name.
			if (Bukkit.getServer().getPlayer(args[0]) == null) return false;
			UUID ud = Bukkit.getServer().getPlayer(args[0]).getUniqueId();
			// A player who bans is recorded by the UUID string.
			this.banManager.ban(ud, reason, p == null ? sender.getName() : String.valueOf(p.getUniqueId()));
			return true;
		}
			
		// temp ban player
			if (cmd.getName().equalsIgnoreCase("tempban") && args.length > 1) {
				
				// get bans reason
				String reason = "";
				// The reason starts at args[2] because args[1] holds the length in minutes.
				for (int i = 2; i < args.length; i++) {
					reason = reason + args[i] + " ";
				}
				
				if (Bukkit.getServer().getPlayer(args[0]) == null) return false;
				UUID ud = Bukkit.getServer().getPlayer(args[0]).getUniqueId();
				
				// calculate ban time as a date
				Calendar date = Calendar.getInstance();
				long t = date.getTimeInMillis();
				// Minutes become milliseconds, so "1.5" adds 1.5 * 60000 = 90000 ms and the ban
				// ends 90 seconds from now.
				Date finaldate = new Date((long) (t + (Double.parseDouble(args[1]) * 60000)));
				
				// ban the player
				this.banManager.tempban(ud, reason, p == null ? sender.getName() : String.valueOf(p.getUniqueId()), finaldate);
				return true;
			}
			
			// UNban player
			if (cmd.getName().equalsIgnoreCase("unban") && args.length > 0) {
				// An offline lookup lets a player who is not online be unbanned.
				UUID ud = Bukkit.getServer().getOfflinePlayer(args[0]).getUniqueId();
				this.banManager.unban(Bukkit.getOfflinePlayer(ud));
				return true;
			}
			
			// kick player
			if (cmd.getName().equalsIgnoreCase("kick") && args.length > 0) {
				String reason = "";
				for (int i = 1; i < args.length; i++) {
					reason = reason + args[i] + " ";
				}
				
				Player ud = Bukkit.getServer().getPlayer(args[0]);
				if (ud == null) return false;
				// The reason goes on a new line under the fixed kick text.
				ud.kickPlayer("You have been kicked by admin!\n" + reason);
				return true;
			}
			
			// mute player
			if (cmd.getName().equalsIgnoreCase("mute") && args.length > 0) {
				String reason = "";
				Player ud = Bukkit.getServer().getPlayer(args[0]);
				if (ud == null) return false;
				for (int i = 1; i < args.length; i++) {
					reason = reason + args[i] + " ";
				}
				// The muter is passed as p, which is null when the console sends the command.
				this.banManager.mute(p,reason,ud);
				return true;
			}
			
			// temp mute player
			if (cmd.getName().equalsIgnoreCase("tempmute") && args.length > 1) {
				
				// get players name and temp mute reason
				String reason = "";
				Player ud = Bukkit.getServer().getPlayer(args[0]);
				if (ud == null) return false;
				for (int i = 2; i < args.length; i++) {
					reason = reason + args[i] + " ";
				}
				// check if it is a number
				try { Integer.parseInt(args[1]); } catch (NumberFormatException e) {
				   return false;
				}
				
				// create date
				Calendar date = Calendar.getInstance();
				long t = date.getTimeInMillis();
				Date finaldate = new Date((long) (t + (Double.parseDouble(args[1]) * 60000)));
				
				// temp mute
				this.banManager.tempMute(p == null ? null : p.getUniqueId(),reason,ud, finaldate);
				return true;
			}
			
			// unmute player
			if (cmd.getName().equalsIgnoreCase("unmute") && args.length > 0) {
				Player ud = Bukkit.getServer().getPlayer(args[0]);
				if (ud == null) return false;
				// unMute reports whether the player was muted, and both paths return true so no
				// usage text is shown.
				if(this.banManager.unMute(ud)) {
					if (p == null) 	System.out.println("[MaxDetecter] Player has been unmuted!");
					else p.sendMessage("[MaxDetecter] Player has been unmuted!");
					return true;
				}
				if (p == null) 	System.out.println("[MaxDetecter] Player is not muted!");
				else p.sendMessage("[MaxDetecter] Player is not muted!");
				return true;
			}
			
			if (cmd.getName().equalsIgnoreCase("mxreset") && args.length > 0) {
				Player resetPlayer = Bukkit.getServer().getPlayer(args[0]);
				if (resetPlayer == null) return false;
				// Clears the stored alert level through CheatMain.
				this.cheatMain.resetPlayer(resetPlayer);
				if (p == null) 	System.out.println("[MaxDetecter] Player alert level has been reset!");
				else p.sendMessage("[MaxDetecter] Player alert level has been reset!");
				
				resetPlayer.sendMessage("[MaxDetecter] Your alert level has been reset by admin!");
				return true;
			}
			
			if (cmd.getName().equalsIgnoreCase("mxlist")) {
				// show receives p, which is null when the console sends the command.
				this.banManager.show(p);
				return true;
			}
			
			if (cmd.getName().equalsIgnoreCase("nick")) {
				if (p != null) {
					if (args.length > 0) {
						// The name is set as custom, display and tab-list name together.
						p.setCustomName(args[0]);
						p.setDisplayName(args[0]);
						p.setPlayerListName(args[0]);
						
						p.sendMessage("[MaxDetecter] You nick has been changed!");
						return true;
					} else { return false;}
				} else System.out.println("[MaxDetecter] You have to be player to perform this command");
			}
		
		
		// Reached by unknown commands, too few arguments, or a console /nick, which falls through
		// after its message.
		return false;
}
}
