// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit;

/**
 * Unlike Bukkit's Location, this stub has no yaw, no pitch, and no getY or setY.
 */
public class Location implements Cloneable {
	private final World world;
	private double x;
	private final double y;
	private double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public double getX() {
		return x;
	}

	public double getZ() {
		return z;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z);
	}

	@Override
	public String toString() {
		return x + " " + y + " " + z;
	}
}
