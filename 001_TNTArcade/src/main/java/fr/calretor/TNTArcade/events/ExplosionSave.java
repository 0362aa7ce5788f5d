/*
 * Cancels the explode event of every entity, such as primed TNT, at HIGH priority, so those
 * explosions break no blocks.
 */
package fr.calretor.TNTArcade.events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ExplosionSave implements Listener {

	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityExplode(final EntityExplodeEvent event) {
		event.setCancelled(true);
	}

}
