/*
 * Cancels each entity explosion while the config value Options.Explosions is false, as a listener
 * at HIGH priority that reads the config through the plugin passed to its constructor.
 */
package fr.calretor.TNTArcade.events;

import fr.calretor.TNTArcade.TNTGame;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ExplosionSave implements Listener {
    
    private TNTGame plugin;

    public ExplosionSave(TNTGame plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityExplode(EntityExplodeEvent e) {
        if (!plugin.config.getBoolean("Options.Explosions")) {
            e.setCancelled(true);
        }
    }
    
    
    
}
