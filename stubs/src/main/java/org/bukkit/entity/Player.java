// Stand-in for the Bukkit API (no registry serves it): an online player of the stand-in server. What he
// is shown is printed with his name.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private final InetSocketAddress address;
	private final Set<String> permissions = new HashSet<>();
	private Location location;
	private boolean online = true;
	private boolean onGround = true;
	private boolean sprinting;
	private boolean flying;
	private String customName;
	private String displayName;
	private String playerListName;

	public Player(String name, UUID uuid, InetSocketAddress address, Location location) {
		super(name, uuid);
		this.address = address;
		this.location = location;
		this.displayName = name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[to " + getName() + "] " + message);
	}

	public void kickPlayer(String message) {
		Bukkit.getServer().kick(this, message);
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * This always succeeds and fires no teleport event, unlike Bukkit, where a cancelled teleport
	 * returns false.
	 */
	public boolean teleport(Location to) {
		location = to.clone();
		System.out.println(getName() + " teleported to " + location);
		return true;
	}

	// Where the client says it moved to, and how.
	public void setMove(Location to, boolean onGround, boolean sprinting, boolean flying) {
		this.location = to;
		this.onGround = onGround;
		this.sprinting = sprinting;
		this.flying = flying;
	}

	public boolean isOnGround() {
		return onGround;
	}

	public boolean isSprinting() {
		return sprinting;
	}

	public boolean isFlying() {
		return flying;
	}

	public void addPermission(String node) {
		permissions.add(node.toLowerCase());
	}

	/**
	 * Only nodes added here count; in Bukkit, permission defaults and operator status can also
	 * grant one.
	 */
	public boolean hasPermission(String node) {
		return permissions.contains(node.toLowerCase());
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public void setPlayerListName(String name) {
		playerListName = name;
	}
}
