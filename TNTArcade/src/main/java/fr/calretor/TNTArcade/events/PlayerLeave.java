package fr.calretor.TNTArcade.events;

import fr.calretor.TNTArcade.GameState;
import fr.calretor.TNTArcade.TNTGame;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A leave in the lobby frees the player's place; a leave after the start counts as a death.
 */
public class PlayerLeave implements Listener {

    private TNTGame plugin;

    public PlayerLeave(TNTGame plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        // Only a player counted at the lobby join, and so on the Alive team, frees a place.
        if (GameState.isState(GameState.LOBBY) && plugin.Alive.hasPlayer(p)) {
            plugin.playerCount -= 1;
            plugin.numberPlayers -= 1;
            plugin.nbPlayers.setScore(plugin.numberPlayers);
            plugin.Alive.removePlayer(p);

            // The lobby countdown stops itself below the minimum.
            if (plugin.playerCount < plugin.config.getInt("Options.MinPlayers")) {
                for (Player pl : Bukkit.getOnlinePlayers()) {
                    pl.sendMessage(plugin.LOBBYNOTENOUGHTPLAYER);
                }
            }
        } else if ((GameState.isState(GameState.PREGAME) || GameState.isState(GameState.GAME)) && plugin.inGame.contains(p)) {
            new PlayerDeath(plugin).eliminate(p);
        }

        e.setQuitMessage(plugin.LEAVEMESSAGE.replaceAll("%name%", p.getName()).replaceAll("%online%", String.valueOf(plugin.playerCount)).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers())));
    }
}
