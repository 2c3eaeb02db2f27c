/*
 * Checks horizontal speed on each move of a player who is neither flying nor holding
 * MaxDetecter.cheat. For each player it keeps whether they were on the ground and sprinting on the
 * last move, and where they last were. It compares the squared horizontal distance of each move
 * with a limit built from XZ_Speed or XZ_RunSpeed, plus a jump boost while airborne. A move over
 * the limit is pulled back by setback and raises a level in players, which warns and can kick
 * through CheatMain. Quitting clears all four maps.
 */
package io.github.fenveto.maxdetecter.CheatDet.detecters;

import io.github.fenveto.maxdetecter.CheatDet.CheatMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class Movement implements Listener{
	private FileConfiguration data = null;
	private CheatMain cheatMain;
	private boolean mysql;
	private Plugin plugin;
	private Map<Player, Boolean> lastground = new HashMap<Player,Boolean>();
	private Map<Player, Boolean> running = new HashMap<Player,Boolean>();
	/**
	 * Holds one location after a player's first tracked move and two after that: the previous
	 * location and the current one.
	 */
	private Map<Player, List<Location>> playerloc = new HashMap<Player, List<Location>>();
	private Map<Player, List<Object>> players = new HashMap<Player, List<Object>>(); // date, levels

	public Movement(FileConfiguration data, boolean mysql, Plugin plugin, CheatMain cheatMain) {
		this.data=data;
		this.mysql = mysql;
		this.plugin = plugin;
		this.cheatMain = cheatMain;
	}
	@EventHandler(priority = EventPriority.MONITOR)
	public void onMove(PlayerMoveEvent event){
		boolean lastbol = true;
		boolean lastrun = false;
		// Map.get returns null for a new player and unboxing it throws, so the defaults true and
		// false stand in on the first move.
		try{lastbol = lastground.get(event.getPlayer());
		}catch(NullPointerException e){}
		try{
		lastrun = running.get(event.getPlayer());
		}catch(NullPointerException e){}
		boolean von = event.getPlayer().isOnGround();
		boolean runn = event.getPlayer().isSprinting();
		lastground.put(event.getPlayer(), von);
		running.put(event.getPlayer(), runn);
		double c = 0.0;
		double multipler = data.getDouble("XZ_Speed");
		if(!event.getPlayer().isFlying() && !event.getPlayer().hasPermission("MaxDetecter.cheat")){
		if(event.getPlayer().isSprinting() || lastrun)multipler = data.getDouble("XZ_RunSpeed");
		List<Location> newList = new ArrayList<Location>();
		if(!playerloc.containsKey(event.getPlayer())){
			newList.add(event.getPlayer().getLocation());
			}else{
				// The old list's last entry is the player's location as of their previous tracked
				// move.
				newList.add(playerloc.get(event.getPlayer()).get((playerloc.get(event.getPlayer()).size())-1));
				newList.add(event.getPlayer().getLocation());
				int lang = newList.size();
				double a = newList.get(lang-1).getX()-newList.get(lang-2).getX();
				double b = newList.get(lang-1).getZ()-newList.get(lang-2).getZ();
				if(a<0){a *= -1;}
				if(b<0){b *= -1;}
				// c is a squared distance: a move of 0.3 in X and 0.4 in Z gives 0.25, not 0.5, so
				// the configured limits are squared lengths too.
				c = ((a*a)+(b*b));
				}
			playerloc.put(event.getPlayer(), newList);
		}
		List<Object> addlist = new ArrayList<Object>();
		// If the player is off the ground now or was on the last move, the limit grows by the
		// running or walking jump boost.
		if((von==false || lastbol==false )){
			if(event.getPlayer().isSprinting() || lastrun){multipler+=data.getDouble("JUMBBOOSTRUN");
			}else{multipler+=data.getDouble("JUMBBOOST");}
		}
		if(c>multipler){
			if(playerloc.get(event.getPlayer()).get(0).getWorld()!=playerloc.get(event.getPlayer()).get(1).getWorld()) return;// another world dont work
			setback(event.getPlayer(),c, multipler);
		if(players.containsKey(event.getPlayer())){
			addlist.clear();
			// The old level and time come from the stored entry; the new entry holds the current
			// time and the level plus one.
			int a = Integer.parseInt(String.valueOf(players.get(event.getPlayer()).get(1)));
			a++;
			Date sincedat = (Date) players.get(event.getPlayer()).get(0);
			Date now = new Date();
			long diff = now.getTime()-sincedat.getTime();
			addlist.add(now);
			addlist.add(a);
			// The reset check comes first. A gap between the warn and reset times stores the
			// raised level. A gap at or under TIMEBETWEENWARN stores nothing, so the old time and
			// level stay and such close repeats do not raise the level.
			if(diff>(data.getDouble("TIMEBETWEENRESET")*1000)){
				// After the reset time the level starts again at 1.
				addlist.set(1, 1);
				players.put(event.getPlayer(), addlist);
			}else if(diff>(data.getDouble("TIMEBETWEENWARN")*1000)){
				players.put(event.getPlayer(), addlist);
				// Warnings start at level 3; a level above LEVELSKICK also calls hackKick, and the
				// warning is still sent after that call.
				if(a>2){
				if(a > data.getInt("LEVELSKICK")){
					cheatMain.hackKick("Speed_Hacking", event.getPlayer());
					}
					event.getPlayer().sendMessage("[MaxDetecter] Easy! You are running to fast! Slow down or you might get kick/banned!");
					System.out.println("[MaxDetecter] Detected a player who might bee speedhacking");
				}
				}
		}else{
			addlist.clear();
			addlist.add(new Date());
			addlist.add(1);
			players.put(event.getPlayer(), addlist);
		}}
	}

	/**
	 * Places the player on the line from the previous location toward the current one, scaled so
	 * the new squared horizontal distance equals multi.
	 */
	private void setback(Player p, double lengde,double multi){
		Location oldloc = playerloc.get(p).get(0).clone();
		// pros, the allowed share of the move, is below 1 because c exceeded multi; both are squared
		// lengths. With old X 0, current X 1 and multi/lengde 0.25, X becomes 0.5. Y and facing
		// come from the previous location.
		double pros = Math.sqrt(multi/lengde);
		oldloc.setX(oldloc.getX()+((p.getLocation().getX()-oldloc.getX())*pros));
		oldloc.setZ(oldloc.getZ()+((p.getLocation().getZ()-oldloc.getZ())*pros));
		p.teleport(oldloc);
		System.out.println("[MaxDetecter] teleportet player back");
	}

	/**
	 * Clears only the speed level, leaving the ground, sprint and location records in place.
	 */
	public void removeFromList(Player p){
		players.remove(p);
	}
	   @EventHandler
	    public void onQuit(PlayerQuitEvent event) {
	//reset player info for this player
	removeFromList(event.getPlayer());
	lastground.remove(event.getPlayer());
	running.remove(event.getPlayer());
	playerloc.remove(event.getPlayer());
	   }
}
