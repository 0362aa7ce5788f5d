// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.TNTPrimed;

public class World {
	private final String name;
	private final List<TNTPrimed> tnt = new ArrayList<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Entity spawnEntity(Location location, EntityType type) {
		if (type == EntityType.FIREWORK) {
			return new Firework(location);
		}
		TNTPrimed primed = new TNTPrimed(location);
		tnt.add(primed);
		return primed;
	}

	/** One tick of the primed TNT: each flies or explodes. */
	void tick() {
		for (TNTPrimed primed : new ArrayList<>(tnt)) {
			if (!primed.tick()) {
				tnt.remove(primed);
			}
		}
	}
}
