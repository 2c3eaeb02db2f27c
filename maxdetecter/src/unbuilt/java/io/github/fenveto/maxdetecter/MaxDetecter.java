/*
 * Plugin entry point that ties the ban, chat, join, kick and cheat-detection parts together and
 * handles the admin commands. onEnable prepares the data folder and default config, and opens a
 * database connection when the Database setting is mysql. It then runs the update check, builds
 * BanManager and CheatMain with that storage flag, and registers the listeners. Most commands look
 * up a target player by name, build a reason from the remaining arguments and pass the work to
 * BanManager or CheatMain. onDisable saves both stores and closes the connection if one was
 * opened.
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
	 * Set by setupPermissions from the Vault service registry; stays null when no provider is
	 * registered.
	 */
	public static Permission permission = null;
	private KickListner kickListner;
	private Chatlistner chatlistner;
	private CheatMain cheatMain;
	/**
	 * Created only in MySQL mode and null otherwise, which is what the null check in onDisable
	 * depends on.
	 */
	public static Connect sql;
	protected Update up;
	public Logger log;
	
	// Sets up plugin

	public void onEnable() {

		log = getLogger();
		if (!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}
		File configFile = new File(getDataFolder(), "config.yml");
		if (!configFile.exists()) {
			saveResource("config.yml", false);
		}
		
		// A failure to start metrics is ignored and does not stop the plugin from enabling.
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {}
		
		// Stays false unless the Database setting is mysql, and this one flag then chooses the
		// storage for both BanManager and CheatMain.
		Boolean mysql = false;
		if (getConfig().getString("Database").equalsIgnoreCase("mysql")) {
			String host = getConfig().getString("Mysql.Host");
			String user = getConfig().getString("Mysql.Username");
			String pass = getConfig().getString("Mysql.Password");
			String db = getConfig().getString("Mysql.DBName");
			String prefix = getConfig().getString("Mysql.DBprefix");
			int port = getConfig().getInt("Mysql.Port");

			sql = new Connect(this, host, user, pass, db, prefix, port);
			// The connection is opened before any component that may query it is built.
			sql.open();
			mysql = true;
		}

		String url = "http://dev.bukkit.org/bukkit-plugins/maxdetecter/files.rss";
		up = new Update(this, url);
		up.say_update();
		if (getConfig().getBoolean("AUTO_UPDATE")) {
			
			// Merging happens only when AUTO_UPDATE is true; the update notice above is given
			// either way.
			up.merge();
		}
		
		banManager = new BanManager(mysql, this);
		kickListner = new KickListner(this);
		chatlistner = new Chatlistner(this, banManager);
		// CheatMain is built before JoinListner because the join listener takes it as an argument.
		// Its constructor has already registered its three detectors, so only CheatMain itself is
		// registered below.
		cheatMain = new CheatMain(this, banManager, mysql);
		joinListner = new JoinListner(banManager, cheatMain);
		
		Bukkit.getServer().getPluginManager().registerEvents(joinListner, this);
		Bukkit.getServer().getPluginManager().registerEvents(kickListner, this);
		Bukkit.getServer().getPluginManager().registerEvents(chatlistner, this);
		Bukkit.getServer().getPluginManager().registerEvents(cheatMain, this);
		
		setupPermissions();
	}

	// Gracefully shuts down the plugin

	public void onDisable() {
		
		// Both stores are saved before the connection is closed.
		banManager.save();
		cheatMain.save();
		if (sql != null) {
			sql.close();
		}
		
	}

	// Registers the dependencie Vault for permission controll

	private boolean setupPermissions() {

		RegisteredServiceProvider<Permission> rsp = getServer()
				.getServicesManager().getRegistration(Permission.class);
		if (rsp == null) {
			return false;
		}
		permission = rsp.getProvider();
		return (permission != null);
	}

	// Different admin commands

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		// Stays null for any sender that is not a player; later branches use that to choose
		// between console output and a chat message, and to pick the name recorded as issuer.
		Player p = null;

		if (sender instanceof Player) {
			p = (Player) sender;
		}
		if (cmd.getName().equalsIgnoreCase("ban") && args.length > 0) {

			String Reason = "";
			// Every argument after the name is joined with a trailing space, so /ban someone fly
			// hack gives the reason "fly hack ".
			for (int i = 1; i < args.length; i++) {
				Reason = Reason + args[i] + " ";
			}

			// A player who is not online gets the usage text; the console bans under its own name.
			if (Bukkit.getServer().getPlayer(args[0]) == null) {
				return false;
			}
			UUID ud = Bukkit.getServer().getPlayer(args[0]).getUniqueId();
			// The issuer is stored as the sender's name for non-players and as the UUID string for
			// players.
			banManager.ban(ud, Reason, p == null ? sender.getName() : String.valueOf(p.getUniqueId()));
			return true;

		}
		else if (cmd.getName().equalsIgnoreCase("tempban") && args.length > 1) {

			String Reason = "";
			for (int i = 2; i < args.length; i++) {
				Reason = Reason + args[i] + " ";
			}
			
			if (Bukkit.getServer().getPlayer(args[0]) == null) {
				return false;
			}
			UUID ud = Bukkit.getServer().getPlayer(args[0]).getUniqueId();
			Calendar date = Calendar.getInstance();
			long t = date.getTimeInMillis();
			// args[1] is in minutes and may be fractional, so /tempban someone 1.5 sets the end
			// 90,000 ms from now.
			Date finaldate = new Date((long) (t + Double.parseDouble(args[1]) * 60000.0));
					
			banManager.tempban(ud, Reason, p == null ? sender.getName() : String.valueOf(p.getUniqueId()), finaldate);
			return true;

		} 
		else if (cmd.getName().equalsIgnoreCase("unban") && args.length > 0) {
			
			// Uses the offline-player lookup, so a player who is not online can still be unbanned
			// by name.
			UUID ud = Bukkit.getServer().getOfflinePlayer(args[0]).getUniqueId();
			banManager.unban(Bukkit.getOfflinePlayer(ud));
			return true;

		}
		else if (cmd.getName().equalsIgnoreCase("kick") && args.length > 0) {
			
			String Reason = "";
			for (int i = 1; i < args.length; i++) {
				Reason = Reason + args[i] + " ";
			}

			Player ud = Bukkit.getServer().getPlayer(args[0]);
			if (ud == null) {
				return false;
			}
			ud.kickPlayer("You have been kicked by admin!\n"+Reason);
			return true;

		}
		else if (cmd.getName().equalsIgnoreCase("mute") && args.length > 0) {
			
			String Reason = "";

			Player ud = Bukkit.getServer().getPlayer(args[0]);
			if (ud == null) {
				return false;
			}

			for (int i = 1; i < args.length; i++) {
				Reason = Reason + args[i] + " ";
			}

			// p is passed unchanged, so from the console the muting sender is null.
			banManager.mute(p, Reason, ud);
			return true;

		} 
		else if (cmd.getName().equalsIgnoreCase("tempmute")
				&& args.length > 1) {

			String Reason = "";

			Player ud = Bukkit.getServer().getPlayer(args[0]);
			if (ud == null) {
				return false;
			}

			for (int i = 2; i < args.length; i++) {
				Reason = Reason + args[i] + " ";
			}

			try {
				// Only a whole number passes this check, so 1.5 gets the usage text even though
				// the value is parsed as a double below.
				Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {

				return false;
			}

			Calendar date = Calendar.getInstance();
			long t = date.getTimeInMillis();
			// /tempmute someone 30 ends the mute 1,800,000 ms from now.
			Date finaldate = new Date((long) (t + Double.parseDouble(args[1]) * 60000.0));
			
			banManager.tempMute(p == null ? null : p.getUniqueId(), Reason, ud, finaldate);

			return true;

		} 
		else if (cmd.getName().equalsIgnoreCase("unmute") && args.length > 0) {

			Player ud = Bukkit.getServer().getPlayer(args[0]);
			if (ud == null) {
				return false;
			}
			// unMute reports whether the player was muted, and that result picks which reply is
			// sent.
			if (banManager.unMute(ud)) {

				if (p == null) {

					System.out.println("[MaxDetecter] Player has been unmuted!");
				} else {

					p.sendMessage("[MaxDetecter] Player has been unmuted!");
				}

			} else {

				if (p == null) {
					System.out.println("[MaxDetecter] Player is not muted!");
				} else {
					p.sendMessage("[MaxDetecter] Player is not muted!");
				}

			}

			return true;

		} 
		else if (cmd.getName().equalsIgnoreCase("mxreset") && args.length > 0){
			Player resetPlayer = Bukkit.getServer().getPlayer(args[0]);
			if (resetPlayer == null) {
				return false;
			}
			// Clears the stored offence level, so the next detected offence counts from 1 again.
			cheatMain.resetPlayer(resetPlayer);
			if (p == null) {
				System.out.println("[MaxDetecter] Player alert level has been reset!");
			}
			else{
				p.sendMessage("[MaxDetecter] Player alert level has been reset!");
			}
			resetPlayer.sendMessage("[MaxDetecter] Your alert level has been reset by admin!");
			
			return true;
		}
		else if (cmd.getName().equalsIgnoreCase("mxlist")) {
			
			// p is null when the console runs this command.
			banManager.show(p);
			return true;
		}
		 
		// Unknown commands and branches with too few arguments end here, and returning false makes
		// the server show the command's usage text.
		return false;
	}
	
}
