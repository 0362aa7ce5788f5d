/*
 * Cancels every food level change for players, so hunger changes reported through this event never
 * apply.
 */
package fr.calretor.TNTArcade.events;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class PlayerFood implements Listener {
	
	@EventHandler
	public void onFood(FoodLevelChangeEvent e){
		if(e.getEntity() instanceof Player){
			e.setCancelled(true);
		}
	}

}
