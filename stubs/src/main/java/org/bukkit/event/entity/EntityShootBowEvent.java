// Stand-in for the Bukkit API (no registry serves it): only players shoot on the stand-in server.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class EntityShootBowEvent {
	private final Player entity;
	private final float force;
	private boolean cancelled;

	public EntityShootBowEvent(Player entity, float force) {
		this.entity = entity;
		this.force = force;
	}

	public Player getEntity() {
		return entity;
	}

	public float getForce() {
		return force;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
