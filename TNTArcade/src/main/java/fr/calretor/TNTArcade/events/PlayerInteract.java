/*
 * Launches a primed TNT along the player's view when they use an item whose display name is the
 * bold dark red "FIRE!", unless that player is listed in isOff. Each launch spawns the TNT at the
 * player's position with a 20-tick fuse and then starts its own repeating task. Every tick, that
 * task reads the TNT's current position into the instance coordinate fields until its countdown
 * runs out. Those fields are shared, so launches that overlap write into the same values.
 */
package fr.calretor.TNTArcade.events;

import fr.calretor.TNTArcade.TNTGame;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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
    float time = 40;

    double x_b, y_b, z_b;
    double x, y, z;
    
    /**
     * Players in this list cannot launch TNT; it is public so that other classes can fill it.
     */
    public ArrayList<Player> isOff = new ArrayList<>();

    private TNTGame plugin;

    public PlayerInteract(TNTGame plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onItemInteract(PlayerInteractEvent e) {
        final Player p = e.getPlayer();

        // An empty hand ends handling here, and the item needs item meta before its display name
        // can be read.
        if (e.getItem() != null) {

            if (e.getItem().hasItemMeta()) {

                // The comparison is against the colour codes plus the text, ignoring case, which
                // is the name PlayerJoin gives to the stick it hands out.
                if (e.getItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.DARK_RED + "" + ChatColor.BOLD + "FIRE!")) {

                    if (!isOff.contains(p)) {

                        Location loc = p.getLocation();

                        // Doubles the unit view direction, so a player looking straight along +Z
                        // launches at (0, 0, 2) blocks per tick.
                        Vector vec = new Vector(p.getLocation().getDirection().getX() * 2, p.getLocation().getDirection().getY() * 2, p.getLocation().getDirection().getZ() * 2);

                        // The cast is valid because a PRIMED_TNT entity is a TNTPrimed; a 20-tick
                        // fuse is about one second at 20 ticks per second.
                        final Entity ent = p.getWorld().spawnEntity(loc, EntityType.PRIMED_TNT);
                        ((TNTPrimed)ent).setFuseTicks(20);
                        ent.setVelocity(vec);

                        // The shooter position is captured once at launch, for this launch alone.
                        final double x_p = e.getPlayer().getLocation().getX();
                        final double y_p = e.getPlayer().getLocation().getY();
                        final double z_p = e.getPlayer().getLocation().getZ();

                        // Runs every tick. during counts 40 down to 0, which is 41 runs, then the
                        // next run resets it to 40 and cancels. Each launch keeps its own count and
                        // task id, so overlapping launches each end their own task.
                        final int[] launchTask = new int[1];
                        // Runs with no delay and a one-tick period; the id is kept in a
                        // one-element array so that the anonymous Runnable can cancel its own
                        // task.
                        launchTask[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

                            int during = 40;

                            @Override
                            public void run() {

                                // These are instance fields, so every running launch task
                                // overwrites the same coordinates on each tick.
                                x_b = ent.getLocation().getX();
                                y_b = ent.getLocation().getY();
                                z_b = ent.getLocation().getZ();

                                if(x_p <= x_b) {
                                    x = x_p + (x_b - x_p) - 1;
                                } else {
                                    x = x_p - (x_p - x_b) + 1;
                                }

                                if(z_p <= z_b) {
                                    z = z_p + (z_b - z_p) - 1;
                                } else {
                                    z = z_p - (z_p - z_b) + 1;
                                }

                                if(y_p <= y_b) {
                                    y = y_p + (y_b - y_p) - 1;
                                } else {
                                    y = y_p - (y_p - y_b) + 1;
                                }

                                if (during >= 0) {
                                    for (int i = 0; i < 50; i++) {
                                    }

                                    during -= 1;
                                } else {
                                    during = 40;
                                    Bukkit.getScheduler().cancelTask(launchTask[0]);
                                }
                            }

                        }, 0L, 1L);
                    }
                }
            }
            
        }

    }

}
