package fr.calretor.TNTArcade.events;

import fr.calretor.TNTArcade.GameState;
import fr.calretor.TNTArcade.TNTGame;
import fr.calretor.TNTArcade.utils.TitleManager;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Takes a player who dies in the game out of it as a spectator; the last one left wins.
 */
public class PlayerDeath implements Listener {

    private TNTGame plugin;

    public PlayerDeath(TNTGame plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();

        if (plugin.inGame.contains(p)) {
            e.setDeathMessage(plugin.DIEMESSAGE.replaceAll("%name%", p.getName()));
            eliminate(p);
        }
    }

    /**
     * Moves the player from inGame and the Alive team to the Dead team and spectators, and shows
     * everyone how many players remain. In GAME, the win check follows; at the end of PREGAME,
     * PlayerJoin runs it.
     */
    public void eliminate(Player p) {
        plugin.inGame.remove(p);
        plugin.Alive.removePlayer(p);
        plugin.Dead.addPlayer(p);
        p.setGameMode(GameMode.SPECTATOR);

        plugin.numberPlayers -= 1;
        plugin.nbPlayers.setScore(plugin.numberPlayers);

        String number = String.valueOf(plugin.inGame.size());
        for (Player pl : Bukkit.getOnlinePlayers()) {
            TitleManager.sendTitle(pl, 2, 5, 2, plugin.PLAYERREMAININGTITLE.replaceAll("%number%", number), plugin.PLAYERREMAININGSUBTITLE.replaceAll("%number%", number));
        }

        if (GameState.isState(GameState.GAME)) {
            new PlayerJoin(plugin).checkWin();
        }
    }
}
