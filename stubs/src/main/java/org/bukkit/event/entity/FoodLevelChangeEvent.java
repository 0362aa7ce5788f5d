// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Cancelled, the food level stays as it is. */
public class FoodLevelChangeEvent extends Event {
	private final Entity entity;
	private final int foodLevel;

	public FoodLevelChangeEvent(Entity entity, int foodLevel) {
		this.entity = entity;
		this.foodLevel = foodLevel;
	}

	public Entity getEntity() {
		return entity;
	}

	public int getFoodLevel() {
		return foodLevel;
	}
}
