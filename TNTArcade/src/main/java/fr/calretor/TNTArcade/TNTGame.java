/*
 * A Bukkit plugin main class for a TNT minigame. On enable it fills in any missing config keys
 * with defaults and saves them, builds a scoreboard with Alive and Dead teams and a sidebar player
 * count, and sets the game state to lobby. It also pre-formats every message string once. The
 * listener classes are built with this instance and read its public fields, such as the messages,
 * the inGame list, the teams and the score. Admin commands store spawn points and the lobby in the
 * config. On disable each online player's health is reset, and with MapRegen on the world folder
 * is refilled from a backup copy.
 */
package fr.calretor.TNTArcade;

import fr.calretor.TNTArcade.events.ExplosionSave;
import fr.calretor.TNTArcade.events.PlayerDamage;
import fr.calretor.TNTArcade.events.PlayerDeath;
import fr.calretor.TNTArcade.events.PlayerFood;
import fr.calretor.TNTArcade.events.PlayerInteract;
import fr.calretor.TNTArcade.events.PlayerJoin;
import fr.calretor.TNTArcade.events.PlayerLeave;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class TNTGame extends JavaPlugin implements Listener {
	public FileConfiguration config;
	/**
	 * Config index that the next setspawn writes to; onEnable advances it past every Arena.Spawns
	 * entry already saved, so with spawns 0 to 2 saved it starts at 3.
	 */
	private int nextSpawn = 0;
	public TNTGame plugin = this;
	public int playerCount = 0;
	/**
	 * Player list shared with the listeners through this instance; onDisable empties it.
	 */
	public ArrayList<Player> inGame = new ArrayList<Player>();
	public Scoreboard s;
	public ScoreboardManager sm;
	/**
	 * Both teams live on scoreboard s; friendly fire is on for Alive and off for Dead.
	 */
	public Team Alive, Dead;
	public Objective AlivePlayers;
	/**
	 * Sidebar entry labelled Players: on the AlivePlayers objective; initScore sets it from
	 * numberPlayers once, so changing numberPlayers later does not update it unless the score is
	 * set again.
	 */
	public Score nbPlayers;
	public int numberPlayers = 0;

	/**
	 * Filled in onEnable with & already turned into § and %prefix% replaced; the other
	 * placeholders, such as %name%, %time%, %online% and %number%, are left for the code that
	 * sends them.
	 */
	public String PREFIX, LOBBYNOTENOUGHTPLAYER, TIMERMESSAGE, JOINMESSAGE,
			LEAVEMESSAGE, GAMEWINMESSAGE, GAMESTARTMESSAGE, DIEMESSAGE,
			PLAYERREMAININGTITLE, PLAYERREMAININGSUBTITLE, JOINTITLE,
			JOINSUBTITLE, TIMERTITLE, TIMERSUBTITLE, GAMEWINTITLE,
			GAMEWINSUBTITLE, GAMESTARTTITLE, GAMESTARTSUBTITLE;
	/**
	 * Read from Options.TimeInLobby, default 120.
	 */
	public int TIMEINLOBBY;

	public void onEnable() {
		Bukkit.getServer()
				.getConsoleSender()
				.sendMessage(
						(ChatColor.DARK_RED + "TNTGame was enabled!"));
		// Registers the plugin itself as a listener, separately from the listener classes
		// registered at the end of onEnable.
		getServer().getPluginManager().registerEvents(this, this);
		// Registering the outgoing BungeeCord channel lets this plugin send plugin messages on
		// that channel.
		getServer().getMessenger().registerOutgoingPluginChannel(this,
				"BungeeCord");
		this.config = getConfig();
		config.options().copyDefaults(true);
		// Each check sets a key only when it is absent, so values an admin has edited survive a
		// restart; saveConfig below writes the filled-in file back.
		if (!config.contains("Options.Prefix")) {
			config.set("Options.Prefix", "&9[TNTGame]");
		}
		if (!config.contains("Options.PlayerPrefixAlive")) {
			config.set("Options.PlayerPrefixAlive", "&aAlive &6");
		}
		if (!config.contains("Options.PlayerPrefixDead")) {
			config.set("Options.PlayerPrefixDead", "&cDead &8");
		}
		if (!config.contains("Options.WorldName")) {
			config.set("Options.WorldName", "world");
		}
		if (!config.contains("Options.MapRegen")) {
			config.set("Options.MapRegen", false);
		}
		if (!config.contains("Options.Explosions")) {
			config.set("Options.Explosions", false);
		}
		if (!config.contains("Options.Reward.Money")) {
			config.set("Options.Reward.Money", 10.0D);
		}
		if (!config.contains("Options.Reward.Message")) {
			config.set("Options.Reward.Message",
					"&aGG &6%winner%&a, you win &6%money% &adollars");
		}
		if (!config.contains("Messages.Leave.LeaveMessage")) {
			config.set("Messages.Leave.LeaveMessage",
					"%prefix% &e%name% leave the game (%online%/%max%)");
		}
		if (!config.contains("Messages.Join.JoinMessage")) {
			config.set("Messages.Join.JoinMessage",
					"%prefix% &e%name% joined the game (%online%/%max%)");
		}
		if (!config.contains("Messages.Join.Title")) {
			config.set("Messages.Join.Title", "&e%name% joined the game");
		}
		if (!config.contains("Messages.Join.Subtitle")) {
			config.set("Messages.Join.Subtitle", "%online%/%max%");
		}
		if (!config.contains("Options.MinPlayers")) {
			config.set("Options.MinPlayers", 2);
		}
		if (!config.contains("Options.TimeInLobby")) {
			config.set("Options.TimeInLobby", 120);
		}
		if (!config.contains("Messages.TimerMessage.Message")) {
			config.set("Messages.TimerMessage.Message",
					"%prefix% &9%time% &eseconds remaining");
		}
		if (!config.contains("Messages.TimerMessage.Title")) {
			config.set("Messages.TimerMessage.Title", "%prefix%");
		}
		if (!config.contains("Messages.TimerMessage.Subtitle")) {
			config.set("Messages.TimerMessage.Subtitle",
					"&9%time% &eseconds remaining");
		}
		if (!config.contains("Messages.LobbyNotEnoughtPlayer")) {
			config.set("Messages.LobbyNotEnoughtPlayer",
					"%prefix% &eNot enought players to start");
		}
		if (!config.contains("Messages.GameWinMessage.Message")) {
			config.set("Messages.GameWinMessage.Message",
					"%prefix% &d%name% &awin the game");
		}
		if (!config.contains("Messages.GameWinMessage.Title")) {
			config.set("Messages.GameWinMessage.Title", "%prefix%");
		}
		if (!config.contains("Messages.GameWinMessage.Subtitle")) {
			config.set("Messages.GameWinMessage.Subtitle",
					"&d%name% &awin the game");
		}
		if (!config.contains("Messages.GameStartMessage.Message")) {
			config.set("Messages.GameStartMessage.Message",
					"%prefix% &eGame will start in &9%time% &eseconds");
		}
		if (!config.contains("Messages.GameStartMessage.Title")) {
			config.set("Messages.GameStartMessage.Title", "%prefix%");
		}
		if (!config.contains("Messages.GameStartMessage.Subtitle")) {
			config.set("Messages.GameStartMessage.Subtitle",
					"&eGame will start in &9%time% &eseconds");
		}
		if (!config.contains("Messages.DieMessage.Message")) {
			config.set("Messages.DieMessage.Message", "&4%name% &ewas killed");
		}
		if (!config.contains("Messages.DieMessage.Title")) {
			config.set("Messages.DieMessage.Title", "&9[TNTGame]");
		}
		if (!config.contains("Messages.DieMessage.Subtitle")) {
			config.set("Messages.DieMessage.Subtitle",
					"&9%number% &eplayers remaining");
		}
		if (!config.contains("Options.FinishMethod")) {
			config.set("Options.FinishMethod", "kick");
		}
		if (!config.contains("Options.FinishRedirectServer")) {
			config.set("Options.FinishRedirectServer", "hub_1");
		}
		if (!config.contains("Money")) {
			config.set("Money", null);
		}
		saveConfig();
		// setspawn numbers the next spawn after those already saved.
		while (config.contains("Arena.Spawns." + nextSpawn)) {
			nextSpawn += 1;
		}
		// The backup folder is created only when MapRegen is on; onDisable restores the world from
		// its world subfolder.
		if (config.getBoolean("Options.MapRegen")) {
			if (!new File("plugins/TNTArcade/Backup").exists())
				new File("plugins/TNTArcade/Backup").mkdirs();
		}
		// initTeam reads the team prefixes from config, so it must run after the defaults above;
		// initObjective must run before initScore, which reads its score from AlivePlayers.
		this.sm = getServer().getScoreboardManager();
		this.s = this.sm.getNewScoreboard();
		initTeam();
		initObjective();
		initScore();
		GameState.setState(GameState.LOBBY);
		// PREFIX is substituted as plain text, so a $ or backslash in the configured prefix stays as
		// written.
		PREFIX = config.getString("Options.Prefix").replaceAll("&", "§");
		TIMEINLOBBY = config.getInt("Options.TimeInLobby");
		// The ampersand is not a regex metacharacter, so every & becomes §; with the default
		// prefix the timer message becomes "§9[TNTGame] §9%time% §eseconds remaining".
		TIMERMESSAGE = config.getString("Messages.TimerMessage.Message")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		LOBBYNOTENOUGHTPLAYER = config.getString("Messages.LobbyNotEnoughtPlayer")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		// %max% is filled here once, from the server's max player count at enable time.
		JOINMESSAGE = config.getString("Messages.Join.JoinMessage")
				.replaceAll("&", "§").replace("%prefix%", PREFIX)
				.replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers()));
		LEAVEMESSAGE = config.getString("Messages.Leave.LeaveMessage")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMEWINMESSAGE = config.getString("Messages.GameWinMessage.Message")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMESTARTMESSAGE = config.getString("Messages.GameStartMessage.Message")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		DIEMESSAGE = config.getString("Messages.DieMessage.Message")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		PLAYERREMAININGTITLE = config.getString("Messages.DieMessage.Title")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		PLAYERREMAININGSUBTITLE = config.getString("Messages.DieMessage.Subtitle")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		JOINTITLE = config.getString("Messages.Join.Title")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		JOINSUBTITLE = config.getString("Messages.Join.Subtitle")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		TIMERTITLE = config.getString("Messages.TimerMessage.Title")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		TIMERSUBTITLE = config.getString("Messages.TimerMessage.Subtitle")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMEWINTITLE = config.getString("Messages.GameWinMessage.Title")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMEWINSUBTITLE = config.getString("Messages.GameWinMessage.Subtitle")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMESTARTTITLE = config.getString("Messages.GameStartMessage.Title")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMESTARTSUBTITLE = config
				.getString("Messages.GameStartMessage.Subtitle")
				.replaceAll("&", "§").replace("%prefix%", PREFIX);
		// Runs last so the listeners are constructed after every message field has been set.
		registerEvents(this.plugin);
	}

	public void onDisable() {
		for (Player allplayers : Bukkit.getServer().getOnlinePlayers()) {
			// The max health is set before the health, so the health value of 20 always fits
			// within the limit.
			allplayers.setMaxHealth(20);
			allplayers.setHealth(20);
		}
		Bukkit.getServer()
				.getConsoleSender()
				.sendMessage(
						(ChatColor.DARK_RED + "TNTGame was disabled!"));
		inGame.clear();
		if (config.getBoolean("Options.MapRegen")) {
			// Without a backup the world is kept, and the failed copy below is reported.
			File backup = new File("plugins/TNTArcade/Backup/world");
			if (backup.isDirectory()) {
				deleteFolder(new File(config.getString("Options.WorldName")));
				deleteFolder(new File(config.getString("Options.WorldName")));
				deleteFolder(new File(config.getString("Options.WorldName")));
			}
			// The success message is printed only if every file under the backup was copied.
			if (copyFolder(backup, new File(config.getString("Options.WorldName")))) {
				Bukkit.getServer().getConsoleSender()
						.sendMessage(ChatColor.AQUA + "TNTGame - Map Reset!");
			}
		}
	}

	/**
	 * Copies recursively, creating destination folders as needed. A missing or unreadable source
	 * file prints a stack trace and is skipped, and the rest of the tree is still copied. Returns
	 * false if any file was skipped.
	 */
	public static boolean copyFolder(File src, File dest) {
		// The result starts true and is ANDed with each child's result, so one failed file makes
		// it false while the rest of the tree is still copied.
		boolean copied = true;
		if (src.isDirectory()) {
			if (!dest.exists()) {
				dest.mkdirs();
			}

			for (String file : src.list()) {
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);

				copied &= copyFolder(srcFile, destFile);
			}
		} else {
			try {
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dest);

				// The loop keeps going while read returns a positive count and ends when read
				// reports end of stream with -1; each pass writes only the bytes just read.
				byte[] buffer = new byte[1024];

				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}

				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				copied = false;
			}
		}
		return copied;
	}

	/**
	 * Removes a tree depth-first, deleting the files and subfolders in a directory before the
	 * directory itself. It returns false when src does not exist. Otherwise the result reflects
	 * only the final delete of src, so a child that could not be removed shows up as src.delete
	 * failing on a non-empty directory.
	 */
	public static boolean deleteFolder(File src) {
		if (!src.exists()) {
			return false;
		}
		if (src.isDirectory()) {
			File[] files = src.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					deleteFolder(files[i]);
				else
					files[i].delete();
			}
			return src.delete();
		} else {
			return src.delete();
		}
	}

	private void initObjective() {
		// With the dummy criterion the score changes only when code sets it, not from player
		// statistics.
		AlivePlayers = this.s.registerNewObjective("AlivePlayers", "dummy");
		AlivePlayers.setDisplaySlot(DisplaySlot.SIDEBAR);
		AlivePlayers.setDisplayName("§a§lAlive: ");
	}

	private void initScore() {
		// The entry is looked up as an offline player named "§fPlayers:", which makes it a fixed
		// label line on the sidebar.
		nbPlayers = AlivePlayers.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + "Players:"));
		nbPlayers.setScore(numberPlayers);
	}

	private void initTeam() {
		Alive = this.s.registerNewTeam("Alive");
		// The prefix goes through the same & to § conversion as the messages; the " §r" suffix
		// resets formatting after the player name.
		Alive.setPrefix(config.getString("Options.PlayerPrefixAlive").replaceAll("&",
				"§"));
		Alive.setSuffix(" §r");
		Alive.setAllowFriendlyFire(true);
		Alive.setCanSeeFriendlyInvisibles(true);

		Dead = this.s.registerNewTeam("Dead");
		Dead.setPrefix(config.getString("Options.PlayerPrefixDead").replaceAll("&", "§"));
		Dead.setSuffix(" §r");
		Dead.setAllowFriendlyFire(false);
		Dead.setCanSeeFriendlyInvisibles(true);
	}

	/**
	 * Five of the listeners receive the plugin so they can reach its shared fields; PlayerDamage
	 * and PlayerFood are built without it.
	 */
	public static void registerEvents(TNTGame pl) {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new PlayerInteract(pl), pl);
		pm.registerEvents(new ExplosionSave(pl), pl);
		pm.registerEvents(new PlayerJoin(pl), pl);
		pm.registerEvents(new PlayerLeave(pl), pl);
		pm.registerEvents(new PlayerDeath(pl), pl);
		pm.registerEvents(new PlayerDamage(), pl);
		pm.registerEvents(new PlayerFood(), pl);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Commands only apply to players (they use the sender's location)
		if (!(sender instanceof Player)) {
			return true;
		}
		Player p = (Player)sender;
		// Either command name, tntgame or tg, leads to the same subcommands.
		if (((cmd.getName().equalsIgnoreCase("tntgame")) && (
				(sender instanceof Player))) || (cmd.getName().equalsIgnoreCase("tg"))) {
			int l = args.length;
			if (l >= 1) {
				// A subcommand runs only with the tntgame.admin permission and exactly one
				// argument; otherwise nothing happens and nothing is sent back.
				if ((args[0].equalsIgnoreCase("setspawn")) &&
						(p.hasPermission("tntgame.admin")) && (l == 1)) {
					// nextSpawn starts after the spawns already saved, so after a restart new spawns
					// are added after them.
					config.set("Arena.Spawns." + nextSpawn + ".x", p.getLocation().getX());
					config.set("Arena.Spawns." + nextSpawn + ".y", p.getLocation().getY());
					config.set("Arena.Spawns." + nextSpawn + ".z", p.getLocation().getZ());
					config.set("Arena.Spawns." + nextSpawn + ".yaw", p.getLocation().getYaw());
					config.set("Arena.Spawns." + nextSpawn + ".pitch", p.getLocation().getPitch());
					// The world name is stored with the coordinates and rotation, so each spawn
					// keeps its own world. On a fresh config the first call writes the
					// Arena.Spawns.0 keys and sends "Spawn 0 was set".
					config.set("Arena.Spawns." + nextSpawn + ".world", p.getLocation().getWorld().getName());
					p.sendMessage(PREFIX + " §aSpawn §2" + nextSpawn + " §awas set");
					saveConfig();
					// The counter is raised only after the save, so the spawn that was just
					// written keeps the index shown in the message.
					nextSpawn += 1;
				}

				if ((args[0].equalsIgnoreCase("setlobby")) &&
						(p.hasPermission("tntgame.admin")) && (l == 1)) {
					// There is only one lobby, so each setlobby overwrites the previous
					// Arena.Lobby values.
					config.set("Arena.Lobby.x", p.getLocation().getX());
					config.set("Arena.Lobby.y", p.getLocation().getY());
					config.set("Arena.Lobby.z", p.getLocation().getZ());
					config.set("Arena.Lobby.yaw", p.getLocation().getYaw());
					config.set("Arena.Lobby.pitch", p.getLocation().getPitch());
					config.set("Arena.Lobby.world", p.getLocation().getWorld().getName());
					p.sendMessage(PREFIX + " §2Lobby §awas set");

					saveConfig();
				}
			}
		}
		// Returning true in every case means Bukkit never shows the command's usage text, even for
		// an unknown or refused subcommand.
		return true;
	}
}
