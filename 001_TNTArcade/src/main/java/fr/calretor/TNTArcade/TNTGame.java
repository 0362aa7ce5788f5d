/*
 * Runs a TNT minigame plugin's startup, shutdown and admin commands on a Bukkit server. On enable
 * it fills in any missing config keys and saves them, builds a sidebar scoreboard with Alive and
 * Dead teams, puts the game in the lobby state, turns the configured messages into ready-to-send
 * strings and registers the event listeners. Listeners that take the plugin read its public
 * fields, such as inGame, the teams, the score and the message strings. The tntgame or tg command
 * lets admins store spawn points and the lobby location in the config.
 */
package fr.calretor.TNTArcade;

import fr.calretor.TNTArcade.events.ExplosionSave;
import fr.calretor.TNTArcade.events.PlayerDamage;
import fr.calretor.TNTArcade.events.PlayerDeath;
import fr.calretor.TNTArcade.events.PlayerFood;
import fr.calretor.TNTArcade.events.PlayerInteract;
import fr.calretor.TNTArcade.events.PlayerJoin;
import fr.calretor.TNTArcade.events.PlayerLeave;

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

/**
 * Its public fields are only filled once onEnable has run, so anything reading them must run after
 * enable.
 */
public class TNTGame extends JavaPlugin implements Listener {
	
	// Main
	public FileConfiguration config;
	/**
	 * Next spawn index for setspawn. Each enable starts it after the spawns already saved.
	 */
	private int nextSpawn = 0;
	/**
	 * Self reference passed to registerEvents so each listener that takes the plugin receives this
	 * instance.
	 */
	public TNTGame plugin = this;
	
	// Player Count
	public int playerCount = 0;
	
	// InGame
	public ArrayList<Player> inGame = new ArrayList<Player>();
	
	// Scoreboard
	public Scoreboard s;
	/**
	 * Set in onEnable; s is a fresh scoreboard from the manager, separate from the server's main
	 * one, and holds the teams and the sidebar objective.
	 */
	public ScoreboardManager sm;
	
	// Scoreboard Teams
	public Team Alive;
	/**
	 * Alive allows friendly fire and Dead does not; both are configured in initTeam.
	 */
	public Team Dead;
	
	// Scoreboard Objective
	public Objective AlivePlayers;
	
	// Scoreboard score
	public Score nbPlayers;
	
	//	Scoreboard numbers
	public int numberPlayers = 0;
	
	// Words string
	public String PREFIX;
	/**
	 * Lobby countdown length in seconds, read as an int and defaulting to 120.
	 */
	public int TIMEINLOBBY;
	/**
	 * These message strings have color codes already converted and %prefix% filled in; other
	 * placeholders such as %name%, %time%, %online% and %number% stay in the text for whoever
	 * sends them.
	 */
	public String TIMERMESSAGE;
	public String JOINMESSAGE;
	public String LEAVEMESSAGE;
	public String LOBBYNOTENOUGHTPLAYER;
	public String GAMEWINMESSAGE;
	public String GAMESTARTMESSAGE;
	public String DIEMESSAGE;
	public String PLAYERREMAININGTITLE;
	public String PLAYERREMAININGSUBTITLE;
	public String JOINTITLE;
	public String JOINSUBTITLE;
	public String TIMERTITLE;
	public String TIMERSUBTITLE;
	public String GAMEWINTITLE;
	public String GAMEWINSUBTITLE;
	public String GAMESTARTTITLE;
	public String GAMESTARTSUBTITLE;

	
	@Override
	public void onEnable() {
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.DARK_RED + "TNTGame was enabled!");
		getServer().getPluginManager().registerEvents(this, this);
		// Opens the outgoing BungeeCord channel so the plugin may send plugin messages to the
		// proxy.
		getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		config = getConfig();
		// Each block below writes a key only when it is absent, so values an admin already edited
		// survive a restart.
		config.options().copyDefaults(true);

		// Config default
		if (!config.contains("Options.Prefix")) {
			config.set("Options.Prefix", "&9[TNTGame]");
		}
		if (!config.contains("Options.PlayerPrefixAlive")) {
			config.set("Options.PlayerPrefixAlive", "&aAlive &6");
		}
		if (!config.contains("Options.PlayerPrefixDead")) {
			config.set("Options.PlayerPrefixDead", "&cDead &8");
		}
		if (!config.contains("Messages.Leave.LeaveMessage")) {
			config.set("Messages.Leave.LeaveMessage", "%prefix% &e%name% leave the game (%online%/%max%)");
		}
		if (!config.contains("Messages.Join.JoinMessage")) {
			config.set("Messages.Join.JoinMessage", "%prefix% &e%name% joined the game (%online%/%max%)");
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
			config.set("Messages.TimerMessage.Message", "%prefix% &9%time% &eseconds remaining");
		}
		if (!config.contains("Messages.TimerMessage.Title")) {
			config.set("Messages.TimerMessage.Title", "%prefix%");
		}
		if (!config.contains("Messages.TimerMessage.Subtitle")) {
			config.set("Messages.TimerMessage.Subtitle", "&9%time% &eseconds remaining");
		}
		if (!config.contains("Messages.LobbyNotEnoughtPlayer")) {
			config.set("Messages.LobbyNotEnoughtPlayer", "%prefix% &eNot enought players to start");
		}
		if (!config.contains("Messages.GameWinMessage.Message")) {
			config.set("Messages.GameWinMessage.Message", "%prefix% &d%name% &awin the game");
		}
		if (!config.contains("Messages.GameWinMessage.Title")) {
			config.set("Messages.GameWinMessage.Title", "%prefix%");
		}
		if (!config.contains("Messages.GameWinMessage.Subtitle")) {
			config.set("Messages.GameWinMessage.Subtitle", "&d%name% &awin the game");
		}
		if (!config.contains("Messages.GameStartMessage.Message")) {
			config.set("Messages.GameStartMessage.Message", "%prefix% &eGame will start in &9%time% &eseconds");
		}
		if (!config.contains("Messages.GameStartMessage.Title")) {
			config.set("Messages.GameStartMessage.Title", "%prefix%");
		}
		if (!config.contains("Messages.GameStartMessage.Subtitle")) {
			config.set("Messages.GameStartMessage.Subtitle", "&eGame will start in &9%time% &eseconds");
		}
		if (!config.contains("Messages.DieMessage.Message")) {
			config.set("Messages.DieMessage.Message", "&4%name% &ewas killed");
		}
		if (!config.contains("Messages.DieMessage.Title")) {
			config.set("Messages.DieMessage.Title", "&9[TNTGame]");
		}
		if (!config.contains("Messages.DieMessage.Subtitle")) {
			config.set("Messages.DieMessage.Subtitle", "&9%number% &eplayers remaining");
		}
		if (!config.contains("Options.FinishMethod")) {
			config.set("Options.FinishMethod", "kick");
		}
		if (!config.contains("Options.FinishRedirectServer")) {
			config.set("Options.FinishRedirectServer", "hub_1");
		}
		// Saving first puts every key in the file before anything reads it. The scan that follows
		// stops at the first missing index: with spawns 0, 1 and 2 saved, nextSpawn becomes 3;
		// with only 0 and 2 saved, it stops at 1.
		saveConfig();
		while(config.contains("Arena.Spawns." + nextSpawn)) nextSpawn++;
		

		// Scoreboard
		sm = getServer().getScoreboardManager();
		// Teams come first and read the prefix keys just ensured above; the objective must exist
		// before initScore, which reads AlivePlayers.
		s = sm.getNewScoreboard();
		initTeam();
		initObjective();
		initScore();
		
		// Set game state to lobby
		GameState.setState(GameState.LOBBY);
		
		// Words String
		PREFIX = config.getString("Options.Prefix").replaceAll("&", "§");
		TIMEINLOBBY = config.getInt("Options.TimeInLobby");
		// replaceAll takes a regex, but & has no special meaning there, so every ampersand, even
		// one meant as plain text, becomes the section sign used for color codes. PREFIX is built
		// first so each later string can insert it.
		TIMERMESSAGE = config.getString("Messages.TimerMessage.Message").replaceAll("&", "§").replace("%prefix%", PREFIX);
		LOBBYNOTENOUGHTPLAYER = config.getString("Messages.LobbyNotEnoughtPlayer").replaceAll("&", "§").replace("%prefix%", PREFIX);
		// %max% is fixed here from the server's slot count at enable time, e.g. a 20-slot server
		// turns (%online%/%max%) into (%online%/20); %online% and %name% stay for the sender.
		JOINMESSAGE = config.getString("Messages.Join.JoinMessage").replaceAll("&", "§").replace("%prefix%", PREFIX).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers()));
		LEAVEMESSAGE = config.getString("Messages.Leave.LeaveMessage").replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMEWINMESSAGE = config.getString("Messages.GameWinMessage.Message").replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMESTARTMESSAGE = config.getString("Messages.GameStartMessage.Message").replaceAll("&", "§").replace("%prefix%", PREFIX);
		DIEMESSAGE = config.getString("Messages.DieMessage.Message").replaceAll("&", "§").replace("%prefix%", PREFIX);
		PLAYERREMAININGTITLE = config.getString("Messages.DieMessage.Title").replaceAll("&", "§").replace("%prefix%", PREFIX);
		PLAYERREMAININGSUBTITLE = config.getString("Messages.DieMessage.Subtitle").replaceAll("&", "§").replace("%prefix%", PREFIX);
		JOINTITLE = config.getString("Messages.Join.Title").replaceAll("&", "§").replace("%prefix%", PREFIX);
		JOINSUBTITLE = config.getString("Messages.Join.Subtitle").replaceAll("&", "§").replace("%prefix%", PREFIX);
		TIMERTITLE = config.getString("Messages.TimerMessage.Title").replaceAll("&", "§").replace("%prefix%", PREFIX);
		TIMERSUBTITLE = config.getString("Messages.TimerMessage.Subtitle").replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMEWINTITLE = config.getString("Messages.GameWinMessage.Title").replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMEWINSUBTITLE = config.getString("Messages.GameWinMessage.Subtitle").replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMESTARTTITLE = config.getString("Messages.GameStartMessage.Title").replaceAll("&", "§").replace("%prefix%", PREFIX);
		GAMESTARTSUBTITLE = config.getString("Messages.GameStartMessage.Subtitle").replaceAll("&", "§").replace("%prefix%", PREFIX);
		
		// Listeners are registered last, after every field they may read has been set.
		registerEvents(plugin);
		
	}


	@Override
	public void onDisable() {
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.DARK_RED + "TNTGame was disabled!");
		// Emptying the list drops the Player references held while the plugin was running.
		inGame.clear();
	}
	
	/**
	 * A dummy objective only changes when code sets its scores, and it is shown in the sidebar.
	 */
	private void initObjective(){
		AlivePlayers = s.registerNewObjective("AlivePlayers", "dummy");
		AlivePlayers.setDisplaySlot(DisplaySlot.SIDEBAR);
		AlivePlayers.setDisplayName("§a§lAlive: ");
	}
	private void initScore(){
		// The entry is keyed by the text §fPlayers:, so the sidebar shows that line with
		// numberPlayers as its value, 0 at enable.
		nbPlayers = AlivePlayers.getScore(Bukkit.getOfflinePlayer(ChatColor.WHITE + "Players:"));
		nbPlayers.setScore(numberPlayers);
	}
	/**
	 * Prefixes come from config with & turned into §, and the suffix §r resets formatting after
	 * the name. Both teams can see invisible teammates.
	 */
	private void initTeam(){
		Alive = s.registerNewTeam("Alive");
		Alive.setPrefix(config.getString("Options.PlayerPrefixAlive").replaceAll("&", "§"));
		Alive.setSuffix(" §r");
		Alive.setAllowFriendlyFire(true);
		Alive.setCanSeeFriendlyInvisibles(true);
		Dead = s.registerNewTeam("Dead");
		Dead.setPrefix(config.getString("Options.PlayerPrefixDead").replaceAll("&", "§"));
		Dead.setSuffix(" §r");
		Dead.setAllowFriendlyFire(false);
		Dead.setCanSeeFriendlyInvisibles(true);
		
	}
	
	/**
	 * Static and given the plugin explicitly; PlayerJoin, PlayerLeave and PlayerDeath receive it,
	 * while the other listeners are built without it.
	 */
	public static void registerEvents(TNTGame pl) {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new PlayerInteract(), pl);
		pm.registerEvents(new ExplosionSave(), pl);
		pm.registerEvents(new PlayerJoin(pl), pl);
		pm.registerEvents(new PlayerLeave(pl), pl);
		pm.registerEvents(new PlayerDeath(pl), pl);
		pm.registerEvents(new PlayerDamage(), pl);
		pm.registerEvents(new PlayerFood(), pl);
	}


	@SuppressWarnings("null")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Commands only apply to players
		if(!(sender instanceof Player)){
			return true;
		}
		Player p = (Player)sender;
		// Accepts the command under either name, tntgame or tg.
		if((cmd.getName().equalsIgnoreCase("tntgame") && sender instanceof Player) || cmd.getName().equalsIgnoreCase("tg")){
			int l = args.length;
			if(l >= 1){
				// Stores the player's position, facing and world name under the current index,
				// saves, then advances, e.g. at index 3 it writes Arena.Spawns.3.x through
				// Arena.Spawns.3.world and nextSpawn becomes 4. Any extra argument makes l above 1
				// and nothing is stored.
				if(args[0].equalsIgnoreCase("setspawn")){
					if(p.hasPermission("tntgame.admin")){
						if(l == 1){
							config.set("Arena.Spawns." + nextSpawn + ".x", p.getLocation().getX());
							config.set("Arena.Spawns." + nextSpawn + ".y", p.getLocation().getY());
							config.set("Arena.Spawns." + nextSpawn + ".z", p.getLocation().getZ());
							config.set("Arena.Spawns." + nextSpawn + ".yaw", p.getLocation().getYaw());
							config.set("Arena.Spawns." + nextSpawn + ".pitch", p.getLocation().getPitch());
							config.set("Arena.Spawns." + nextSpawn + ".world", p.getLocation().getWorld().getName());
							p.sendMessage(PREFIX + " §aSpawn §2" + nextSpawn + " §awas set");
							saveConfig();
							nextSpawn++;
						}
					}
				}
				// The lobby uses one fixed set of keys, so each call overwrites the previous lobby
				// location.
				if(args[0].equalsIgnoreCase("setlobby")){
					if(p.hasPermission("tntgame.admin")){
						if(l == 1){
							config.set("Arena.Lobby" + ".x", p.getLocation().getX());
							config.set("Arena.Lobby" + ".y", p.getLocation().getY());
							config.set("Arena.Lobby" + ".z", p.getLocation().getZ());
							config.set("Arena.Lobby" + ".yaw", p.getLocation().getYaw());
							config.set("Arena.Lobby" + ".pitch", p.getLocation().getPitch());
							config.set("Arena.Lobby" + ".world", p.getLocation().getWorld().getName());
							p.sendMessage(PREFIX + " §2Lobby §awas set");
							saveConfig();
						}
					}
				}
			}
		}
		return true;
	}


}
