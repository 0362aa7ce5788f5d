/*
 * Launches a primed TNT from a player who interacts while holding an item named like the FIRE
 * stick that PlayerJoin hands out. The TNT spawns at the player's feet with a 20-tick fuse and is
 * thrown along twice the look direction. Players listed in isOff get nothing.
 */
package fr.calretor.TNTArcade.events;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;

public class PlayerInteract implements Listener {
	
	int task;
	float time = 40.0f;
	
	public ArrayList<Player> isOff = new ArrayList<Player>();
	
	@EventHandler
	public void onItemInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if(e.getItem() == null || !e.getItem().hasItemMeta()) return;
		if("§4§lFIRE!".equalsIgnoreCase(e.getItem().getItemMeta().getDisplayName())){
			if(!isOff.contains(p)){
				Location loc = p.getLocation();
				// The look direction is a unit vector, so looking level along x, (1, 0, 0), gives
				// a velocity of (2, 0, 0).
				Vector vec = new Vector(p.getLocation().getDirection().getX() * 2, p.getLocation().getDirection().getY() *2, p.getLocation().getDirection().getZ() * 2); 
				Entity ent = p.getWorld().spawnEntity(loc, EntityType.PRIMED_TNT);
				((TNTPrimed) ent).setFuseTicks(20);
				ent.setVelocity(vec);
			 	}
			}
    	}

}
