/*
 * Keeps bans and mutes in memory and stores bans either in a SQL banlist table through Connect or
 * in banlist.yml, chosen once by the mysql flag given to the constructor. Loading fills banList
 * for permanent bans and tempBanList for timed ones, both keyed by player UUID. ban and tempban
 * add an entry, write it out and kick the player, while isBanned and unban read and remove
 * entries; an expired timed ban is removed when it is checked. Mutes live only in memory and end
 * when unMute runs or, for timed mutes, when isMuted finds them expired.
 */
package io.github.fenveto.maxdetecter.Punishments;

import io.github.fenveto.maxdetecter.MaxDetecter;
import io.github.fenveto.maxdetecter.Messages.NormalMessage;
import io.github.fenveto.maxdetecter.SQL.Connect;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class BanManager {

	private MaxDetecter main;
	private Plugin plugin;
	private NormalMessage mes = new NormalMessage();
	/**
	 * Only set in file mode; holds the parsed banlist.yml, whose entries sit under ban.<uuid>.
	 */
	private FileConfiguration data = null;
	private File customConfigFile = null;
	/**
	 * Permanent bans by player UUID; the loaders key each entry by the same UUID the Ban holds.
	 */
	private Map<UUID, Ban> banList = new HashMap();
	private Map<UUID, TempBan> tempBanList = new HashMap();
	// The mutes are read and changed from the chat threads as well.
	private Map<UUID, Mute> mute = new ConcurrentHashMap();
	private Map<UUID, TempMute> tempMute = new ConcurrentHashMap();
	/**
	 * True selects the SQL table and false the YAML file; it is fixed for the object's lifetime.
	 */
	private boolean mysql;

	public BanManager(boolean mysql, Plugin p) {
		plugin = p;
		this.mysql = mysql;
		if (mysql) {
			upDateBanList();
		} else {
			// Loads banlist.yml, or an empty config if it does not exist, and writes it straight
			// back so the file is present before any ban is saved.
			this.customConfigFile = new File(p.getDataFolder(), "banlist.yml");

			this.data = YamlConfiguration.loadConfiguration(this.customConfigFile);
			save();
			upDateBanList();
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: the reason it's bad becomes it''s bad, which the database reads back as the
		// original text.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Alternative SQL loader that reads the Time and Untill columns as JDBC dates instead of
	 * parsing text. It adds to the maps without clearing them, and any SQL or null failure stops
	 * the load but keeps what was already read.
	 */
	public void sql_updateList() {
		ResultSet res = null;
		try {
			res = Connect.con("SELECT * FROM ", " Banlist");
			while (res.next()) {

				UUID uuid = UUID.fromString(res.getString("UUID"));
				Date date = res.getDate("Time");
				boolean temp = res.getBoolean("temp");
				if (temp) {
					Date untill = res.getDate("Untill");
					TempBan tempban = new TempBan(uuid, res.getString("Reason"), res.getString("Banner"), date, untill);
					this.tempBanList.put(uuid, tempban);
				} else {
					Ban loadban = new Ban(uuid, res.getString("Reason"), res.getString("Banner"), date);
					this.banList.put(uuid, loadban);
				}
			}
		} catch (SQLException e) {
			System.out.println("[MaxDetecter] Could not load settings! from sql");
		} catch (NullPointerException e) {
		}

	}

	public void save() {
		if (!mysql) {
			try {
				this.data.save(this.customConfigFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds every stored ban to the two maps without clearing them first, so a caller that needs an
	 * exact copy of the store clears the maps beforehand, as isBanned does. Entries with the temp
	 * or notpermanent flag become TempBan, all others Ban.
	 */
	public void upDateBanList() {
		if (mysql) {
			try {
				ResultSet rs = Connect.con("SELECT * FROM ", "banlist \n");

				while (rs.next()) {
					// The time columns are text in this format. If parsing fails, the current time
					// is kept, and a null Untill leaves the end at load time, so that timed ban
					// already counts as expired.
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					Date utildate = new Date();
					try {
						date = formatter.parse(rs.getString("Time"));
						if(rs.getString("Untill") != null) utildate = formatter.parse(rs.getString("Untill"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (rs.getBoolean("temp")) {
						TempBan loadban = new TempBan(UUID.fromString(rs.getString("UUID")),
								rs.getString("Reason"),
								rs.getString("Banner"),
								date,utildate);

						this.tempBanList.put(UUID.fromString(rs.getString("UUID")), loadban);
					} else {
						Ban loadban = new Ban(UUID.fromString(rs.getString("UUID")), rs.getString("Reason"),
								rs.getString("Banner"), date);
						this.banList.put(UUID.fromString(rs.getString("UUID")), loadban);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Keys under ban are UUID strings. If the section is absent, the returned null
				// throws, and the empty catch leaves the maps as they are; a bad entry in the
				// middle also stops the rest from loading.
				Map<String, Object> bannedPlayers = data.getConfigurationSection("ban").getValues(false);
				for (String playerId : bannedPlayers.keySet()) {
					UUID playerUuid = UUID.fromString(playerId);
					Map<String, Object> playersInfo = data.getConfigurationSection("ban." + playerUuid).getValues(false);
					Date date = (Date) playersInfo.get("date");

					// notpermanent, written as true by tempban and as false by ban, picks the
					// subclass; a missing flag reads as false.
					boolean temp = data.getBoolean("ban." + playerUuid + ".notpermanent");
					if (temp) {

						Date untill = (Date) playersInfo.get("untill");

						TempBan loadban = new TempBan(playerUuid, (String) playersInfo.get("reason"),
								(String) playersInfo.get("banner"), date, untill);
						this.tempBanList.put(playerUuid, loadban);
					} else {
						Ban loadban = new Ban(playerUuid, (String) playersInfo.get("reason"),
								(String) playersInfo.get("banner"), date);
						this.banList.put(playerUuid, loadban);
					}
				}
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Lists bans to the given player, or to standard output when player is null. Timed bans print
	 * hours:minutes:seconds left without padding, e.g. 1:2:5 for one hour, two minutes and five
	 * seconds.
	 */
	public void show(Player player) {
		Boolean playerIsPlayer = player != null;
		if (this.banList.isEmpty() && this.tempBanList.isEmpty()) {
			if (playerIsPlayer) {
				player.sendMessage("[MaxDetecter] No players are banned!");
			} else
				System.out.println("[MaxDetecter] No players are banned!");
			return;
		}
		if (playerIsPlayer) {
			player.sendMessage("[MaxDetecter] Banned players:");
		} else
			System.out.println("[MaxDetecter] Banned players:");
		for (UUID uuid : this.banList.keySet()) {
			OfflinePlayer p = Bukkit.getOfflinePlayer(uuid);
			if (playerIsPlayer) {
				player.sendMessage(p.getName() + " " + "Permanent!");
			} else
				System.out.println(p.getName() + " " + "Permanent!");
		}
		for (UUID uuid : this.tempBanList.keySet()) {
			OfflinePlayer p = Bukkit.getOfflinePlayer(uuid);
			Map<String, Long> timeleft = this.tempBanList.get(uuid).timeLeft();
			long sec = timeleft.get("sec");
			long min = timeleft.get("min");
			long hour = timeleft.get("hour");
			if (playerIsPlayer) {
				player.sendMessage(p.getName() + " "  + hour + ":" + min + ":" + sec);
			} else
				System.out.println(p.getName() + " "  + hour + ":" + min + ":" + sec);
		}
	}

	/**
	 * p is whoever issued the mute and may be null, in which case the muter is stored as null; a
	 * second mute of the same player replaces the first.
	 */
	public void mute(Player p,String message, Player mute) {
		Mute mut = new Mute(mute.getUniqueId(),
				message,
				p == null ? null : p.getUniqueId(),
				new Date());
		this.mute.put(mute.getUniqueId(), mut);
		mute.sendMessage("[MaxDetecter] You have been muted!");
	}


	/**
	 * The end time goes through a format and parse round trip that drops its milliseconds, so
	 * 12:00:05.900 becomes 12:00:05. The mute is not written to any storage.
	 */
	public void tempMute(UUID p,String message, Player mute,Date time) {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String dateString = formatter.format(time);
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TempMute mut = new TempMute(mute.getUniqueId(),
				message,
				p,
				new Date(),
				date);
		this.tempMute.put(mute.getUniqueId(), mut);
		mute.sendMessage("[MaxDetecter] You have been muted!");
	}

	/**
	 * A permanent mute is checked before a timed one. An expired timed mute is removed here, so
	 * the check itself does the cleanup.
	 */
	public boolean isMuted(Player p) {
		if (this.mute.containsKey(p.getUniqueId())) {
			return true;
		} else if (this.tempMute.containsKey(p.getUniqueId())) {
			if (this.tempMute.get(p.getUniqueId()).stillMuted()) {
				return true;
			} else {
				this.tempMute.remove(p.getUniqueId());
			}
		}
		return false;
	}

	/**
	 * Goes through isMuted first, so a timed mute that has already expired is removed there and
	 * the call returns false.
	 */
	public boolean unMute(Player p) {
		if (isMuted(p)) {
			if(this.tempMute.containsKey(p.getUniqueId())) {
				this.tempMute.remove(p.getUniqueId());
			}
			if(this.mute.containsKey(p.getUniqueId())) {
				this.mute.remove(p.getUniqueId());
			}
			return true;
		}
		return false;
	}


	/**
	 * In SQL mode both maps are emptied and reloaded from the table on every check, so bans added
	 * to the table from elsewhere are seen. An expired timed ban is deleted from memory and
	 * storage through unban before false is returned.
	 */
	public boolean isBanned(Player p) {
		if (mysql) {
			this.banList.clear();
			this.tempBanList.clear();
			upDateBanList();
		}
		if (this.banList.containsKey(p.getUniqueId())) {
			return true;
		}
		if (this.tempBanList.containsKey(p.getUniqueId())) {
			if (this.tempBanList.get(p.getUniqueId()).stillBanned()) {
				return true;
			} else {
				unban(p);
			}
		}
		return false;
	}

	/**
	 * The player must be online, because the map key and the kick both come from getPlayer. The
	 * ban time is cut to whole seconds so it matches what the text format stores.
	 */
	public void ban(UUID uuid, String reason, String banner) {
		if (mysql) {
			upDateBanList();
		}
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String dateString = formatter.format(date);
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Ban newBan = new Ban(uuid, reason, banner, date);
		this.banList.put(Bukkit.getServer().getPlayer(uuid).getUniqueId(), newBan);
		// In file mode every permanent ban is rewritten under ban.<uuid> with notpermanent false,
		// which also replaces a timed entry for the same player.
		for (UUID bannedUuid : this.banList.keySet()) {
			Map<String, Object> persons = new HashMap();
			persons.put("reason", this.banList.get(bannedUuid).getReason());
			persons.put("banner", this.banList.get(bannedUuid).getBanner());
			persons.put("date", this.banList.get(bannedUuid).getBanDate());
			persons.put("notpermanent", false);
			if (!mysql) {
				data.set("ban." + bannedUuid, persons);
			} else if (bannedUuid.equals(uuid)) {
				// Only the new ban is inserted; the others are in the table already.
				try {
					Connect.upcon("INSERT INTO ",
							"banlist (Reason, Banner, Time, temp, UUID ) \nVALUES ('"
									+ escapeSql(this.banList.get(bannedUuid).getReason()) + "', '"
									+ escapeSql(this.banList.get(bannedUuid).getBanner()) + "', '"
									+ formatter.format(this.banList.get(bannedUuid).getBanDate()) + "', 'false', '"
									+ bannedUuid + "')");
				} catch (SQLException e) {
					System.out.println("[MaxDetecter] Could not ban player!");
				}
			}
		}
		// Writes banlist.yml in file mode and does nothing in SQL mode.
		save();
		Player d = Bukkit.getServer().getPlayer(uuid);
		kickBanned(d, reason);

	}

	/**
	 * Same flow as ban, but both the start and the given end are cut to whole seconds, and the
	 * entry goes into tempBanList and is stored with notpermanent true and an untill value.
	 */
	public void tempban(UUID uuid, String reason, String banner, Date untill) {
		if (mysql) {
			upDateBanList();
		}
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String dateString = formatter.format(date);
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String untillString = formatter.format(untill);
		try {
			untill = formatter.parse(untillString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TempBan newBan = new TempBan(uuid, reason, banner, date, untill);
		this.tempBanList.put(Bukkit.getServer().getPlayer(uuid).getUniqueId(), newBan);
		for (UUID bannedUuid : this.tempBanList.keySet()) {
			Map<String, Object> persons = new HashMap();
			persons.put("reason", this.tempBanList.get(bannedUuid).getReason());
			persons.put("banner", this.tempBanList.get(bannedUuid).getBanner());
			persons.put("date", this.tempBanList.get(bannedUuid).getBanDate());
			persons.put("notpermanent", true);
			persons.put("untill", this.tempBanList.get(bannedUuid).getUntill());
			if (!mysql) {
				data.set("ban." + bannedUuid, persons);
			} else if (bannedUuid.equals(uuid)) {
				// Only the new ban is inserted; the others are in the table already.
				try {
					Connect.upcon("INSERT INTO ",
							"banlist (Reason, Banner, Time, temp, UUID, Untill ) \nVALUES ('"
									+ escapeSql(this.tempBanList.get(bannedUuid).getReason()) + "', '"
									+ escapeSql(this.tempBanList.get(bannedUuid).getBanner()) + "', '"
									+ formatter.format(this.tempBanList.get(bannedUuid).getBanDate()) + "', 'true', '"
									+ bannedUuid + "', '" + formatter.format(this.tempBanList.get(bannedUuid).getUntill()) + "')");
				} catch (SQLException e) {
					System.out.println("[MaxDetecter] Could not ban player!");
				}
			}
		}
		save();
		Player d = Bukkit.getServer().getPlayer(uuid);

		kickBanned(d, reason);
	}

	/**
	 * Works for offline players. Removes the UUID from both maps and then from storage: the SQL
	 * rows with that UUID, or the ban.<uuid> key in the file, which is saved at once.
	 */
	public void unban(OfflinePlayer p) {
		if (this.banList.containsKey(p.getUniqueId())) {
			this.banList.remove(p.getUniqueId());
		}
		if (this.tempBanList.containsKey(p.getUniqueId())) {
			this.tempBanList.remove(p.getUniqueId());
		}
		if (mysql == true) {
			try {
				Connect.upcon("DELETE FROM ", "banlist WHERE UUID = '" + p.getUniqueId().toString() + "' ");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("[MaxDetecter] unbanned");
			this.data.set("ban." + p.getUniqueId(), null);
			save();
		}
	}

	/**
	 * The kick message is the reason plus a Timeleft line: either permanent!, or for a timed ban
	 * something like Hour(s): 1, Minute(s): 2, secund(s): 5. If the player is in neither map, the
	 * line stays empty. Returns true when the player is offline after the kick.
	 */
	public boolean kickBanned(Player p, String reason) {
		String timeleft = "";
		if (this.banList.containsKey(p.getUniqueId())) {
			timeleft = "permanent!";
		} else if (this.tempBanList.containsKey(p.getUniqueId())) {
			long diffsec = this.tempBanList.get(p.getUniqueId()).timeLeft().get("sec");
			long diffmin = this.tempBanList.get(p.getUniqueId()).timeLeft().get("min");
			long diffhour = this.tempBanList.get(p.getUniqueId()).timeLeft().get("hour");

			timeleft = "Hour(s): " + diffhour + ", Minute(s): " + diffmin + ", secund(s): " + diffsec;
		}
		String originalReason = reason;
		reason += "\n Timeleft: " + timeleft;
		if (mes.banKick(p, reason, originalReason)) {
			return true;
		} else
			return false;
	}

}
