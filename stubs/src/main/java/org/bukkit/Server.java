// Stand-in for a Bukkit game server, not the real one: it loads plugins/*.jar, keeps one world,
// "world", and reads console lines that play the players (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * A concrete class run by console lines that play joins, damage and ticks, where Bukkit's Server
 * is an interface the game server implements.
 */
public class Server {
	private static final String USAGE = String.join("\n  ", "Console lines:", "join NAME [op]",
			"quit NAME", "NAME /COMMAND ARGS", "tp NAME X Y Z [YAW PITCH [WORLD]]",
			"gamemode MODE NAME", "use NAME", "damage NAME CAUSE AMOUNT", "food NAME LEVEL",
			"wait TICKS", "list", "reload", "stop");

	private final File plugins;
	private final PrintStream out;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Messenger messenger = new Messenger();
	private ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final CommandSender console = this::print;

	/** Starts a server in the folder: its world folder, then the plug-ins of folder/plugins. */
	public Server(File folder, PrintStream out) {
		this.out = out;
		this.plugins = new File(folder, "plugins");
		Bukkit.server = this;
		new File(folder, world.getName()).mkdirs();
		pluginManager.loadPlugins(plugins);
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(new File("."), System.out);
		server.print(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!server.console(line)) {
				return;
			}
		}
		server.console("stop");
	}

	/** Runs one console line; false once it stopped the server. */
	public boolean console(String line) {
		String[] a = line.trim().split("\\s+");
		try {
			switch (a[0]) {
			case "join":
				join(a[1], a.length > 2 && a[2].equals("op"));
				break;
			case "quit":
				disconnect(getPlayer(a[1]));
				break;
			case "tp":
				Player p = getPlayer(a[1]);
				Location at = p.getLocation();
				World w = a.length > 7 ? Objects.requireNonNull(getWorld(a[7])) : at.getWorld();
				boolean look = a.length > 6;
				p.teleport(new Location(w, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
						look ? Float.parseFloat(a[5]) : at.getYaw(), look ? Float.parseFloat(a[6]) : at.getPitch()));
				break;
			case "gamemode":
				getPlayer(a[2]).setGameMode(GameMode.valueOf(a[1].toUpperCase()));
				break;
			case "use":
				p = getPlayer(a[1]);
				pluginManager.callEvent(new PlayerInteractEvent(p, p.getInventory().getItem(0)));
				break;
			case "damage":
				getPlayer(a[1]).damage(DamageCause.valueOf(a[2].toUpperCase()), Double.parseDouble(a[3]));
				break;
			case "food":
				p = getPlayer(a[1]);
				FoodLevelChangeEvent food = new FoodLevelChangeEvent(p, Integer.parseInt(a[2]));
				pluginManager.callEvent(food);
				if (!food.isCancelled()) {
					p.setFoodLevel(food.getFoodLevel());
				}
				print(p.getName() + (food.isCancelled() ? " keeps its food level" : " has food " + food.getFoodLevel()));
				break;
			case "wait":
				for (int t = Integer.parseInt(a[1]); t > 0; t--) {
					scheduler.tick();
					world.tick();
				}
				break;
			case "list":
				players.values().forEach(pl -> print(pl.toString()));
				for (Scoreboard board : scoreboardManager.getScoreboards()) {
					print(board.toString());
				}
				break;
			case "reload":
				reload();
				break;
			case "stop":
				pluginManager.disablePlugins();
				return false;
			default:
				if (a.length < 2 || !a[1].startsWith("/")) {
					throw new IllegalArgumentException();
				}
				dispatchCommand(getPlayer(a[0]), line.trim().substring(a[0].length()).trim().substring(1));
			}
		} catch (RuntimeException e) {
			print(USAGE);
		}
		return true;
	}

	private void join(String name, boolean op) {
		if (players.containsKey(name)) {
			throw new IllegalArgumentException();
		}
		// Every new player appears at 0 64 0 in the one world, where a real server uses the saved
		// position or the world's spawn.
		Player p = new Player(name, op, new Location(world, 0, 64, 0, 0, 0));
		players.put(name, p);
		PlayerJoinEvent e = new PlayerJoinEvent(p, name + " joined the game");
		pluginManager.callEvent(e);
		broadcast(e.getJoinMessage());
	}

	/** The player leaves: PlayerQuitEvent while still online, then gone. */
	public void disconnect(Player p) {
		if (players.get(p.getName()) != p) {
			return;
		}
		PlayerQuitEvent e = new PlayerQuitEvent(p, p.getName() + " left the game");
		pluginManager.callEvent(e);
		broadcast(e.getQuitMessage());
		players.remove(p.getName());
	}

	/** Disables every plug-in and loads and enables them again, in a new class loader. */
	public void reload() {
		print("Reloading plug-ins");
		pluginManager.disablePlugins();
		scoreboardManager = new ScoreboardManager();
		pluginManager.loadPlugins(plugins);
		print("Reload complete");
	}

	public void print(String text) {
		out.println(text.replaceAll("\u00a7.", ""));
	}

	public void broadcast(String message) {
		if (message != null) {
			print(message);
		}
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (commandLine.trim().equals("reload")) {
			reload();
			return true;
		}
		return pluginManager.dispatchCommand(sender, commandLine);
	}

	public Player getPlayer(String name) {
		Player p = players.get(name);
		if (p == null) {
			throw new IllegalArgumentException("No player " + name + " is online");
		}
		return p;
	}

	/**
	 * A new copy on each call, unlike Bukkit, which returns a reused view of the online players.
	 */
	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	/**
	 * Always 20 here; Bukkit gives the limit the server was configured with.
	 */
	public int getMaxPlayers() {
		return 20;
	}
}
