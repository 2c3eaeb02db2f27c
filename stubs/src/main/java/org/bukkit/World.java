// Stand-in for the Bukkit API (no registry serves it): a world is only an identity here.
package org.bukkit;

public class World {
}
