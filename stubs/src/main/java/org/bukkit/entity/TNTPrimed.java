// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.util.Vector;

public class TNTPrimed extends Entity {
	private int fuseTicks = 80;
	/** The height it was launched from, where it comes to rest: the arena floor. */
	private final double floor;

	public TNTPrimed(Location location) {
		super(location);
		floor = location.getY();
	}

	public void setFuseTicks(int fuseTicks) {
		this.fuseTicks = fuseTicks;
	}

	/** One tick: it explodes once the fuse ends, else it flies; false once it has exploded. */
	public boolean tick() {
		if (--fuseTicks <= 0) {
			explode();
			return false;
		}
		Vector v = velocity;
		double y = location.getY() + v.getY();
		if (y <= floor && v.getY() < 0) {
			y = floor;
			velocity = new Vector(0, 0, 0);
		} else {
			velocity = new Vector(v.getX() * 0.98, (v.getY() - 0.04) * 0.98, v.getZ() * 0.98);
		}
		location = new Location(getWorld(), location.getX() + v.getX(), y, location.getZ() + v.getZ(), 0, 0);
		return true;
	}

	/** Hurts every player in play within 8 blocks, the nearer the more, then asks about the blocks. */
	private void explode() {
		Server server = Bukkit.getServer();
		server.print("TNT explodes at " + location);
		for (Player p : server.getOnlinePlayers()) {
			double distance = p.getLocation().distance(location);
			if (p.getGameMode() != GameMode.SPECTATOR && distance <= 8) {
				double i = 1 - distance / 8;
				p.damage(DamageCause.ENTITY_EXPLOSION, (i * i + i) / 2 * 28 + 1);
			}
		}
		EntityExplodeEvent e = new EntityExplodeEvent();
		server.getPluginManager().callEvent(e);
		server.print(e.isCancelled() ? "The blocks are kept" : "The blocks are broken");
	}
}
