/*
 * Drives the round from join to finish: players who join in LOBBY are counted, set up, sent to the
 * lobby and, once MinPlayers is met, start a one-second lobby countdown that ends in onStart.
 * onStart moves adventure-mode players to numbered arena spawns and runs a 15-second pregame
 * countdown, which hands out the FIRE! stick, switches to GAME and calls checkWin. checkWin ends
 * the round when at most one player is left in inGame: it pays and celebrates the winner, then
 * after ten seconds kicks or redirects everyone and reloads the server. The countdown values and
 * task ids live in instance fields that all these tasks share, and GameState keeps the phases in
 * order.
 */
package fr.calretor.TNTArcade.events;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import fr.calretor.TNTArcade.GameState;
import fr.calretor.TNTArcade.TNTGame;
import fr.calretor.TNTArcade.utils.TitleManager;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerJoin implements Listener {

    private TNTGame plugin;

    public PlayerJoin(TNTGame plugin) {
        this.plugin = plugin;
    }

    /**
     * A single grey lore line for the FIRE! stick that onStart builds.
     */
    private List<String> lore = Arrays.asList(ChatColor.DARK_GRAY + "Clic to launch a TNT");

    /**
     * The id and remaining seconds of the lobby countdown; every join writes to these same fields,
     * so there is only one countdown at a time.
     */
    private int task;
    private int time;

    private int pregameTask;
    /**
     * Seconds of the pregame countdown, counted down from 15 by the task in onStart.
     */
    private int pregameTime = 15;

    private int finishTask;
    private int finishTime = 10;

    /**
     * Index of the next Arena.Spawns entry; only onStart increments it.
     */
    int nextSpawn = 0;

    private int fireworkTask;
    /**
     * Fireworks still to launch for the winner, counted down by the firework task in checkWin.
     */
    private int fireworkTurns = 10;

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(final PlayerJoinEvent e) {

        // Only lobby joins take part; a join in any other state goes to the spectator branch
        // below.
        if (GameState.isState(GameState.LOBBY)) {
            // Players without tntgame.join are kicked before they are counted or set up.
            if (!e.getPlayer().hasPermission("tntgame.join")) {
                e.getPlayer().kickPlayer(ChatColor.RED + "You have not the permission to join!");
                return;
            }

            // Every lobby join resets the shared time to TIMEINLOBBY, so a countdown that is
            // already running starts again from the full value.
            time = plugin.TIMEINLOBBY;

            // playerCount drives the MinPlayers check and the join message, while numberPlayers is
            // the value shown on the scoreboard.
            plugin.playerCount += 1;
            plugin.numberPlayers += 1;
            e.getPlayer().setGameMode(GameMode.ADVENTURE);
            e.getPlayer().setLevel(time);
            e.getPlayer().setExp(0);

            // 60 health points is thirty hearts.
            e.getPlayer().setMaxHealth(60);
            e.getPlayer().setHealth(60);

            // In the join message, %online% comes from the plugin's playerCount and %max% from the
            // server's player limit.
            e.setJoinMessage(plugin.JOINMESSAGE.replaceAll("%name%", e.getPlayer().getName()).replaceAll("%online%", String.valueOf(plugin.playerCount)).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers())));

            e.getPlayer().setScoreboard(plugin.s);
            plugin.nbPlayers.setScore(plugin.numberPlayers);

            // The check stops a player who is already on the Alive team from being added to it
            // twice.
            if (!plugin.Alive.hasPlayer(e.getPlayer())) {
                plugin.Alive.addPlayer(e.getPlayer());
            }

            // In the title, %online% is the server's online-player count rather than playerCount.
            TitleManager.sendTitle(e.getPlayer(), 2, 5, 2, plugin.JOINTITLE.replaceAll("%name%", e.getPlayer().getName()).replaceAll("%online%", String.valueOf(Bukkit.getServer().getOnlinePlayers().size())).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers())), plugin.JOINSUBTITLE.replaceAll("%name%", e.getPlayer().getName()).replaceAll("%online%", String.valueOf(Bukkit.getServer().getOnlinePlayers().size())).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers())));

            // The lobby position comes from Arena.Lobby; without a lobby world set, the player
            // goes to 0, 150, 0 in the world named "world".
            if (plugin.config.getString("Arena.Lobby.world") != null) {
                e.getPlayer().teleport(new Location(Bukkit.getWorld(plugin.config.getString("Arena.Lobby.world")), plugin.config.getDouble("Arena.Lobby.x"), plugin.config.getDouble("Arena.Lobby.y"), plugin.config.getDouble("Arena.Lobby.z"), plugin.config.getInt("Arena.Lobby.yaw"), plugin.config.getInt("Arena.Lobby.pitch")));
            } else {
                e.getPlayer().teleport(new Location(Bukkit.getWorld("world"), 0, 150, 0, 0, 0));
            }

            // Starts only once MinPlayers is reached and an Arena section exists. Every qualifying
            // join replaces the running countdown task with a new one and stores its id in task.
            if (plugin.playerCount >= plugin.config.getInt("Options.MinPlayers") && plugin.config.contains("Arena")) {
                // Cancelling first means that a second qualifying join replaces the running
                // countdown instead of adding another one.
                Bukkit.getScheduler().cancelTask(task);
                // Runs once per second (20 ticks) with no delay.
                task = Bukkit.getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {

                    @Override
                    public void run() {

                        // If playerCount drops below MinPlayers the countdown stops, and the next
                        // qualifying join starts a new one from TIMEINLOBBY.
                        if (plugin.playerCount < plugin.config.getInt("Options.MinPlayers")) {
                            Bukkit.getScheduler().cancelTask(task);
                            return;
                        }

                        // Announces at 120, 90, 60, 30 and 15 seconds, then every second from 5 to
                        // 0; for example, 7 and 6 pass silently.
                        if (time == 120 || time == 90 || time == 60 || time == 30 || time == 15 || (time <= 5 && time >= 0)) {
                            for (Player pls : Bukkit.getOnlinePlayers()) {
                                pls.sendMessage(plugin.TIMERMESSAGE.replaceAll("%time%", String.valueOf(time)));
                                pls.playSound(pls.getLocation(), Sound.BLOCK_ANVIL_HIT, 20, 20);

                                TitleManager.sendTitle(pls, 2, 5, 2, plugin.TIMERTITLE.replaceAll("%name%", pls.getName()).replaceAll("%time%", String.valueOf(time)), plugin.TIMERSUBTITLE.replaceAll("%name%", pls.getName()).replaceAll("%time%", String.valueOf(time)));
                            }
                            // onStart runs on the run that shows 0 and cancels this task, so no
                            // later run follows.
                            if (time <= 0) {
                                onStart();
                            }
                        }

                        // Shows the remaining seconds as each player's XP level and keeps hunger
                        // full.
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            p.setLevel(time);
                            p.setFoodLevel(20);
                        }
                        // The decrement comes after the display, so the first run shows the full
                        // TIMEINLOBBY value.
                        time -= 1;
                    }

                }, 0L, 20L);
            }
        } else {
            e.getPlayer().setGameMode(GameMode.SPECTATOR);
            // Without a saved lobby world, the spectator stays where the server placed them.
            if (plugin.config.getString("Arena.Lobby.world") != null) {
                e.getPlayer().teleport(new Location(Bukkit.getWorld(plugin.config.getString("Arena.Lobby.world")), plugin.config.getDouble("Arena.Lobby.x"), plugin.config.getDouble("Arena.Lobby.y"), plugin.config.getDouble("Arena.Lobby.z"), plugin.config.getInt("Arena.Lobby.yaw"), plugin.config.getInt("Arena.Lobby.pitch")));
            }
        }
    }

    public void onStart() {
        // Stopping the lobby countdown keeps it from calling onStart a second time.
        Bukkit.getScheduler().cancelTask(task);

        for (Player plz : Bukkit.getServer().getOnlinePlayers()) {

            // Lobby joins are set to ADVENTURE, so a player who has left that game mode since
            // joining becomes a spectator instead of playing.
            if (plz.getGameMode() == GameMode.ADVENTURE) {
                plugin.inGame.add(plz);
                // Players take the spawns in turn: with three adventure players they go to
                // Arena.Spawns.0, .1 and .2.
                plz.teleport(new Location(Bukkit.getWorld(plugin.config.getString("Arena.Spawns." + nextSpawn + ".world")), plugin.config.getDouble("Arena.Spawns." + nextSpawn + ".x"), plugin.config.getDouble("Arena.Spawns." + nextSpawn + ".y"), plugin.config.getDouble("Arena.Spawns." + nextSpawn + ".z"), plugin.config.getInt("Arena.Spawns." + nextSpawn + ".yaw"), plugin.config.getInt("Arena.Spawns." + nextSpawn + ".pitch")));
                plz.playSound(plz.getLocation(), Sound.BLOCK_ANVIL_FALL, 20, 20);

                // When the lobby countdown calls onStart, time is 0 here.
                TitleManager.sendTitle(plz, 2, 5, 2, plugin.TIMERTITLE.replaceAll("%name%", plz.getName()).replaceAll("%time%", String.valueOf(time)), plugin.TIMERSUBTITLE.replaceAll("%name%", plz.getName()).replaceAll("%time%", String.valueOf(time)));

                 nextSpawn++;
            } else {
                plz.sendMessage(plugin.PREFIX + ChatColor.RED + "You will be spectator because you are not in ADVENTURE GameMode !");

                plz.setGameMode(GameMode.SPECTATOR);
            }

        }

        GameState.setState(GameState.PREGAME);

        // Starts at once and repeats every 20 ticks, so counting pregameTime from 15 down to 0
        // takes 16 runs.
        pregameTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                // Announces at 15 and then every second from 10 to 0, so 14 to 11 are silent.
                if (pregameTime == 15 || pregameTime <= 10) {
                    for (Player pl : Bukkit.getServer().getOnlinePlayers()) {
                        pl.sendMessage(plugin.GAMESTARTMESSAGE.replaceAll("%time%", String.valueOf(pregameTime)));
                        TitleManager.sendTitle(pl, 2, 5, 2, plugin.GAMESTARTTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime)), plugin.GAMESTARTSUBTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime)));
                    }
                }

                // Every online player gets the stick at this point, including spectators.
                if (pregameTime <= 0) {

                    for (final Player pl : Bukkit.getServer().getOnlinePlayers()) {
                        TitleManager.sendTitle(pl, 2, 5, 2, plugin.GAMESTARTTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime)), plugin.GAMESTARTSUBTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime)));

                        // The display name has to stay exactly as PlayerInteract checks it,
                        // because that listener launches TNT only from an item with this name.
                        ItemStack fire = new ItemStack(Material.STICK);
                        ItemMeta firemeta = fire.getItemMeta();
                        firemeta.setDisplayName(ChatColor.DARK_RED + "" + ChatColor.BOLD + "FIRE!");
                        firemeta.setLore(lore);
                        fire.setItemMeta(firemeta);

                        // Overwrites the first hotbar slot.
                        pl.getInventory().setItem(0, fire);
                        pl.updateInventory();
                    }

                    // The win check runs as GAME begins, and again on each death or leave. With
                    // one or fewer players in inGame, the game finishes at once.
                    GameState.setState(GameState.GAME);
                    Bukkit.getScheduler().cancelTask(pregameTask);

                    if (GameState.isState(GameState.GAME)) {
                        checkWin();
                    }
                }

                // After the last run this leaves pregameTime at -1; nothing in this class resets
                // it.
                pregameTime -= 1;
            }

        }, 0L, 20L);
    }

    /**
     * The win: once one player or none is left in inGame, the game finishes and the first one in it,
     * if any, wins.
     */
    public void checkWin() {
        // With two or more players still in inGame, nothing happens.
        if (plugin.inGame.size() <= 1) {
            GameState.setState(GameState.FINISH);

            // The winner is the first player added to inGame. With nobody left, nobody wins and the
            // game only finishes.
            final Player winner = plugin.inGame.isEmpty() ? null : plugin.inGame.get(0);

            if (winner != null) {
                for (Player pl : Bukkit.getOnlinePlayers()) {
                    pl.sendMessage(plugin.GAMEWINMESSAGE.replaceAll("%name%", String.valueOf(winner.getName())));
                    TitleManager.sendTitle(pl, 2, 5, 2, plugin.GAMEWINTITLE.replaceAll("%name%", winner.getName()), plugin.GAMEWINSUBTITLE.replaceAll("%name%", winner.getName()));
                }

                // The winner's reward: Options.Reward.Money is added to Money.<name> in the config.
                double money = plugin.config.getDouble("Options.Reward.Money");
                // A missing balance counts as 0, so an existing 150 plus a reward of 50 is stored
                // as 200, and saveConfig writes it to disk.
                plugin.config.set("Money." + winner.getName(), plugin.config.getDouble("Money." + winner.getName()) + money);
                plugin.saveConfig();
                // "&" colour codes from the config become section-sign codes; %money% is printed
                // as a double, for example 50.0.
                winner.sendMessage(plugin.config.getString("Options.Reward.Message").replaceAll("&", "§").replaceAll("%winner%", winner.getName()).replaceAll("%money%", String.valueOf(money)));

                // fireworkTurns counts 10 down to 0 at one run per 10 ticks, giving 11
                // fireworks, each spawned 20 ticks after its run.
                fireworkTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {

                    @Override
                    public void run() {

                        if (fireworkTurns >= 0) {
                            firework(winner);
                        } else {
                            Bukkit.getScheduler().cancelTask(fireworkTask);
                        }

                        fireworkTurns -= 1;

                    }

                }, 0L, 10L);
            }

            // After finishTime counts 10 down to 0 at one run per 20 ticks, everyone
            // leaves according to Options.FinishMethod. "redirect" sends them to
            // Options.FinishRedirectServer, and any other value kicks. The server
            // then reloads.
            finishTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {

                @Override
                public void run() {

                    // The first run shows 10, so this branch is reached on the eleventh run, about
                    // ten seconds after the task starts.
                    if (finishTime <= 0) {
                        for (Player pls : Bukkit.getOnlinePlayers()) {

                            // Sets each player's health back to 20 before they are sent away.
                            pls.setHealth(20);

                            if (plugin.config.getString("Options.FinishMethod").equalsIgnoreCase("kick")) {
                                pls.kickPlayer(ChatColor.RED + "Good Bye");
                            } else {
                                if (plugin.config.getString("Options.FinishMethod").equalsIgnoreCase("redirect")) {
                                    // The BungeeCord plugin channel reads a "Connect" message
                                    // followed by the name of the target server.
                                    ByteArrayDataOutput connect = ByteStreams.newDataOutput();
                                    connect.writeUTF("Connect");
                                    connect.writeUTF(plugin.config.getString("Options.FinishRedirectServer"));
                                    pls.sendPluginMessage(Bukkit.getPluginManager().getPlugin("TNTArcade"), "BungeeCord", connect.toByteArray());
                                } else {
                                    pls.kickPlayer(ChatColor.RED + "Good Bye");
                                }
                            }
                        }

                        Bukkit.getScheduler().cancelTask(finishTask);
                        // The console reload runs only after every online player has been kicked
                        // or redirected.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "reload");
                    }

                    finishTime -= 1;

                }

            }, 0L, 20L);
        }
    }

    public void firework(final Player p) {
        // Each firework appears 20 ticks after this call, at the winner's location at that moment.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {

            @Override
            public void run() {

                Firework fw = (Firework) p.getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
                FireworkMeta fm = fw.getFireworkMeta();

                //Create random effects

                Random r = new Random();

                // The value falls between 1 and 5, and each one picks one of five shapes.
                int fType = r.nextInt(5) + 1;

                FireworkEffect.Type type = null;

                switch (fType) {
                case 1: type = FireworkEffect.Type.BALL; break;
                case 2: type = FireworkEffect.Type.BALL_LARGE; break;
                case 3: type = FireworkEffect.Type.BURST; break;
                case 4: type = FireworkEffect.Type.CREEPER; break;
                case 5: type = FireworkEffect.Type.STAR; break;
    
                default:
                    type = FireworkEffect.Type.BALL;
                    break;
                }

                // Values from 1 to 17 match getColor's cases one to one; c1 is the burst colour
                // and c2 the fade colour.
                int c1i = r.nextInt(17) + 1;
                int c2i = r.nextInt(17) + 1;

                Color c1 = getColor(c1i);
                Color c2 = getColor(c2i);

                // Flicker and trail are each switched on at random.
                FireworkEffect effect = FireworkEffect.builder().flicker(r.nextBoolean()).withColor(c1).withFade(c2).with(type).trail(r.nextBoolean()).build();

                fm.addEffect(effect);

                // Power 1 or 2 sets how long the firework flies before it bursts.
                int power = r.nextInt(2) + 1;

                fm.setPower(power);

                fw.setFireworkMeta(fm);

            }

        }, 20);
    }

    /**
     * Maps 1 to 17 onto seventeen colours; any other value falls through to AQUA, the same colour
     * as 1.
     */
    public Color getColor(int c) {
        switch(c){
        case 1: return Color.AQUA;
        case 2: return Color.BLACK;
        case 3: return Color.BLUE;
        case 4: return Color.FUCHSIA;
        case 5: return Color.GRAY;
        case 6: return Color.GREEN;
        case 7: return Color.LIME;
        case 8: return Color.MAROON;
        case 9: return Color.NAVY;
        case 10: return Color.OLIVE;
        case 11: return Color.PURPLE;
        case 12: return Color.RED;
        case 13: return Color.SILVER;
        case 14: return Color.TEAL;
        case 15: return Color.WHITE;
        case 16: return Color.YELLOW;
        case 17: return Color.ORANGE;
        }

        return Color.AQUA;
    }

}
