/*
 * Lets players take only entity-explosion damage, such as from primed TNT. Every other cause is
 * cancelled, and during FINISH explosion damage is cancelled too.
 */
package fr.calretor.TNTArcade.events;

import fr.calretor.TNTArcade.GameState;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class PlayerDamage implements Listener{
	
	@EventHandler
	public void onDamage(EntityDamageEvent e){
		if(e.getEntity() instanceof Player){
			if(GameState.isState(GameState.FINISH)){
				e.setCancelled(true);
			}
			 if (e.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) {
		            e.setCancelled(true);
		        }
		}
	}

}
