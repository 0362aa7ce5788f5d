/*
 * Drives the TNTArcade plug-in end to end through Server.console lines and checks what it prints,
 * the config it saves and each player's list line. Before every test, start() calls
 * TNTGame.deleteFolder on plugins and world, copies the built jar in and builds a new Server,
 * which loads and enables the plug-in anew. The helpers build on each other: run captures the
 * output of a batch of lines, set writes config values and reloads, arena lays out a lobby and two
 * spawns, and state picks one player's line out of list. Time passes only through wait lines,
 * counted in server ticks of which twenty make a second.
 */
package fr.calretor.TNTArcade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job played from the stand-in server's console, with the built TNTArcade.jar loaded from
 * its plugins folder as the server loads it. The tests run in target/server (see pom.xml), the
 * server's folder, as the plug-in reads its files from the working directory.
 */
class TNTArcadeTest {
	/** Ticks from the two joins to the FIRE! sticks, with a one-second lobby countdown. */
	private static final String TO_GAME = "wait 330";

	private final Path dir = Path.of(".");
	private Server server;
	/**
	 * Holds everything the server prints; run resets it, so each call returns only the output of
	 * its own lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws IOException {
		// Without the previous test's folders, enable writes every default anew and no old backup
		// or world file is left.
		TNTGame.deleteFolder(new File("plugins"));
		TNTGame.deleteFolder(new File("world"));
		Files.createDirectories(dir.resolve("plugins"));
		// Files.copy with no options throws if the target exists, so the deletes above must come
		// first; the jar is one folder above the working directory.
		Files.copy(Path.of("../TNTArcade.jar"), dir.resolve("plugins/TNTArcade.jar"));
		// The constructor sets Bukkit's static server and loads the plug-ins, so the Bukkit calls
		// below reach this instance.
		server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	/** The console's output for these lines. */
	private String run(String... lines) {
		// Because earlier output is dropped, a test can assert that one step printed nothing, as
		// assertEquals("", ...) does.
		out.reset();
		for (String line : lines) {
			// A malformed line doesn't fail the test here: console catches runtime errors and
			// prints its usage text instead.
			server.console(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private TNTGame plugin() {
		// Looked up on each call and never kept, since a reload loads the plug-in again in a new
		// class loader and the instance changes.
		return (TNTGame) Bukkit.getPluginManager().getPlugin("TNTArcade");
	}

	/** Sets config values as an admin edits config.yml, then reloads. */
	private void set(Object... pathsAndValues) {
		// Reads path and value in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last path.
		for (int k = 0; k < pathsAndValues.length; k += 2) {
			plugin().config.set((String) pathsAndValues[k], pathsAndValues[k + 1]);
		}
		// The reload makes a new instance, so the values reach it only through the saved file.
		plugin().saveConfig();
		run("reload");
	}

	/** A lobby at 0 64 0, spawns 0 and 1 five blocks apart facing each other, one second in the lobby. */
	private void arena() {
		set("Options.TimeInLobby", 1, "Arena.Lobby.world", "world", "Arena.Lobby.y", 64.0,
				"Arena.Spawns.0.world", "world", "Arena.Spawns.0.y", 64.0, "Arena.Spawns.0.yaw", -90.0,
				"Arena.Spawns.1.world", "world", "Arena.Spawns.1.y", 64.0, "Arena.Spawns.1.x", 5.0,
				"Arena.Spawns.1.yaw", 90.0);
	}

	/** The list line of the player. */
	private String state(String name) {
		for (String line : run("list").split("\n")) {
			// The optional team prefix lets "Alive Ann ..." and "Ann ..." both match, while the
			// space after the name keeps "Annie ..." out.
			if (line.matches("(Alive |Dead )?" + name + " .*")) {
				return line;
			}
		}
		// Null once the player is offline, which a quit test checks.
		return null;
	}

	/**
	 * Returns group 1 of every match in order, so the regex needs one capture group; the countdown
	 * tests get "90", "60", ... this way.
	 */
	private static List<String> all(String regex, String text) {
		List<String> found = new ArrayList<>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}

	// Enable and disable.

	@Test
	void enableWritesEveryDefaultAndShowsTheSidebar() throws IOException {
		String config = Files.readString(dir.resolve("plugins/TNTArcade/config.yml"));
		// The leading space matches each key only when indented under its section, as nested keys
		// are in the block-style file.
		for (String key : "Prefix PlayerPrefixAlive PlayerPrefixDead WorldName MapRegen Explosions Money Message MinPlayers TimeInLobby FinishMethod FinishRedirectServer LeaveMessage JoinMessage Title Subtitle LobbyNotEnoughtPlayer GameWinMessage GameStartMessage DieMessage".split(" ")) {
			assertTrue(config.contains(" " + key + ":"), key);
		}
		assertTrue(run("list").contains("Sidebar: Alive:  Players: 0"));
		// No Backup folder until MapRegen is on; the reload in set enables with it on.
		assertFalse(Files.exists(dir.resolve("plugins/TNTArcade/Backup")));

		set("Options.MapRegen", true);
		assertTrue(Files.isDirectory(dir.resolve("plugins/TNTArcade/Backup")));
	}

	@Test
	void disableResetsMaxHealthAndRestoresTheWorldFromTheBackup() throws IOException {
		Files.createDirectories(dir.resolve("plugins/TNTArcade/Backup/world/region"));
		// Text content lets the restore be checked by reading the file back.
		Files.writeString(dir.resolve("plugins/TNTArcade/Backup/world/region/r.0.0.mca"), "saved map");
		set("Options.MapRegen", true);
		// A file only in the live world, which the restore must remove, not just overwrite.
		Files.writeString(dir.resolve("world/crater"), "a hole");
		run("join Ann");

		assertTrue(run("stop").contains("TNTGame - Map Reset!"));
		// Ann got 60 max health on her lobby join; disabling sets it back to 20.
		assertTrue(state("Ann").contains("health 20.0/20.0"));
		assertEquals("saved map", Files.readString(dir.resolve("world/region/r.0.0.mca")));
		assertFalse(Files.exists(dir.resolve("world/crater")));

		// Without a backup the world stays and no reset is claimed.
		TNTGame.deleteFolder(new File("plugins/TNTArcade/Backup/world"));
		// A second Server on the same folder loads the plug-in again, now with no backup world.
		server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
		assertFalse(run("stop").contains("Map Reset!"));
		assertEquals("saved map", Files.readString(dir.resolve("world/region/r.0.0.mca")));
	}

	// The admin's commands.

	@Test
	void setlobbyAndSetspawnSaveTheOpsPlace() {
		// Ann is op; she sets the lobby at 3 65 4 with yaw 90, then spawn 0 there and spawn 1 at x
		// 8, through both the tg and tntgame labels.
		String said = run("join Ann op", "tp Ann 3 65 4 90 10", "Ann /tg setlobby", "Ann /tntgame setspawn",
				"tp Ann 8 65 4", "Ann /tg setspawn");

		assertTrue(said.contains("[Ann] [TNTGame] Lobby was set"));
		assertTrue(said.contains("[Ann] [TNTGame] Spawn 0 was set"));
		assertTrue(said.contains("[Ann] [TNTGame] Spawn 1 was set"));
		assertEquals(3.0, plugin().config.getDouble("Arena.Lobby.x"));
		assertEquals(90, plugin().config.getInt("Arena.Lobby.yaw"));
		assertEquals("world", plugin().config.getString("Arena.Spawns.0.world"));
		assertEquals(8.0, plugin().config.getDouble("Arena.Spawns.1.x"));

		// After a reload the next spawn comes after the saved ones.
		assertTrue(run("reload", "Ann /tg setspawn").contains("[Ann] [TNTGame] Spawn 2 was set"));
		// Spawn 2 was appended without touching spawn 0, still at the first setspawn's x 3.
		assertEquals(3.0, plugin().config.getDouble("Arena.Spawns.0.x"));
	}

	@Test
	void otherSendersAndExtraArgumentsChangeNothing() {
		// Bob is not op, and Ann's commands carry an extra argument, so none of them may save
		// anything.
		String said = run("join Bob", "Bob /tg setspawn", "join Ann op", "Ann /tg setlobby now", "Ann /tg setspawn 2");
		// The console is no player; dispatchCommand also skips console's parsing.
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tg setspawn");

		assertFalse(said.contains("was set"));
		assertFalse(plugin().config.contains("Arena"));
	}

	// Joins and the lobby countdown.

	@Test
	void aLobbyJoinPreparesThePlayer() {
		String said = run("join Ann");
		assertTrue(said.contains("[Ann] (title) Ann joined the game / 1/20"));
		assertTrue(said.contains("[TNTGame] Ann joined the game (1/20)"));
		// The join moves the player from the server's 0 64 0 to 0 150 0 with no lobby set; level
		// 120 carries the lobby seconds.
		assertTrue(state("Ann").startsWith("Alive Ann  ADVENTURE health 60.0/60.0 level 120 exp 0.0 food 20 at world 0.0 150.0 0.0"));
		assertTrue(run("list").contains("Players: 1"));

		set("Arena.Lobby.world", "world", "Arena.Lobby.x", 7.5, "Arena.Lobby.yaw", 180.0);
		run("join Bob");
		// With y and pitch unset, the lobby reads them as 0, giving 7.5 0.0 0.0 180 0.
		assertTrue(state("Bob").contains("at world 7.5 0.0 0.0 180 0"));
	}

	@Test
	void theLobbyCountdownAnnouncesThenStarts() {
		set("Arena.Lobby.world", "world");
		// Three joins pass the minimum, which the leave test shows is two: the warning first comes
		// at one player.
		run("join Ann", "join Bob", "join Cid");
		// One tick makes the first countdown step, with the anvil sound and a 120 seconds title.
		String said = run("wait 1");
		assertTrue(said.contains("[Ann] (sound BLOCK_ANVIL_HIT)"));
		assertTrue(said.contains("[Cid] (title) [TNTGame] / 120 seconds remaining"));
		assertTrue(state("Ann").contains("level 120"));

		// The countdown drops one second every 20 ticks from 120 at tick 1, so tick 2381 shows 1
		// and 0 comes at tick 2401, one step past this wait.
		said = run("wait 2399");
		assertEquals(List.of("90", "60", "30", "15", "5", "4", "3", "2", "1"), all("\\[Ann\\] \\[TNTGame\\] (\\d+) seconds remaining", said));
		// The trailing space keeps levels such as 10 or 15 from matching.
		assertTrue(state("Bob").contains("level 1 "));
		assertTrue(run("wait 20").contains("[Ann] [TNTGame] 0 seconds remaining"));
	}

	@Test
	void aLeaveBelowTheMinimumStopsTheCountdown() {
		set("Arena.Lobby.world", "world");
		run("join Ann", "join Bob", "join Cid", "wait 1");
		String said = run("quit Cid");
		// The count is 2 after the leave's decrement, still at the minimum, so no warning.
		assertTrue(said.contains("[TNTGame] Cid leave the game (2/20)"));
		assertFalse(said.contains("Not enought"));

		said = run("quit Bob");
		assertTrue(said.contains("[Ann] [TNTGame] Not enought players to start"));
		assertTrue(run("list").contains("Players: 1"));
		// Longer than the whole 120-second countdown, yet nothing is announced: it stopped.
		assertFalse(run("wait 2500").contains("seconds remaining"));
		assertTrue(state("Bob") == null && state("Ann").startsWith("Alive Ann "));
	}

	@Test
	void aJoinDuringTheGameIsASpectatorAtTheLobby() {
		arena();
		// Dee joins after TO_GAME, so the game is already on.
		run("join Ann", "join Bob", TO_GAME, "join Dee");
		// Dee gets none of the lobby setup: health 20, level 0, spectator at the lobby 0 64 0.
		assertTrue(state("Dee").startsWith("Dee SPECTATOR health 20.0/20.0 level 0 exp 0.0 food 20 at world 0.0 64.0 0.0"));

		// A death out of the game keeps the server's message and the count.
		String said = run("damage Dee entity_explosion 30");
		assertTrue(said.contains("Dee died"));
		// The two players are Ann and Bob.
		assertTrue(run("list").contains("Players: 2"));
	}

	// The start.

	@Test
	void theStartPlacesThePlayersAndHandsOutTheStick() {
		arena();
		run("join Ann", "join Bob", "join Cid", "gamemode creative Cid");
		// With TimeInLobby 1 the lobby shows 1 at tick 1 and 0 at tick 21, so 22 ticks reach the
		// start.
		String said = run("wait 22");
		assertTrue(said.contains("[Cid] [TNTGame]You will be spectator because you are not in ADVENTURE GameMode !"));
		assertTrue(said.contains("[Bob] [TNTGame] Game will start in 15 seconds"));
		// Ann faces +x from spawn 0 with yaw -90; the stick is not handed out yet.
		assertTrue(state("Ann").contains("ADVENTURE health 60.0/60.0 level 0 exp 0.0 food 20 at world 0.0 64.0 0.0 -90 0, slot 0: empty"));
		assertTrue(state("Bob").contains("at world 5.0 64.0 0.0 90 0"));
		assertTrue(state("Cid").contains("SPECTATOR"));

		said = run("wait 300");
		// After the opening 15, the start countdown announces only 10 down to 0.
		assertEquals(List.of("10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0"), all("\\[Ann\\] \\[TNTGame\\] Game will start in (\\d+) seconds", said));
		assertTrue(state("Ann").endsWith("slot 0: STICK \"FIRE!\" [Clic to launch a TNT]"));
	}

	@Test
	void aStartWithOneAdventurePlayerIsWonAtOnce() {
		arena();
		// Bob turns spectator after the first lobby tick, so Ann is the only adventure player at
		// the start.
		run("join Ann", "join Bob", "wait 1", "gamemode spectator Bob");
		assertTrue(run(TO_GAME).contains("[Bob] [TNTGame] Ann win the game"));
	}

	@Test
	void aStartWithNoAdventurePlayerStillEndsTheMatch() {
		arena();
		// Both turn spectator, so no one is left to win.
		run("join Ann", "join Bob", "wait 1", "gamemode spectator Ann", "gamemode spectator Bob", TO_GAME);
		String said = run("wait 201");
		// The match still ends 201 ticks on, as after a win.
		assertEquals(List.of("Ann", "Bob"), all("(\\w+) is kicked: Good Bye", said));
		assertTrue(said.endsWith("Reload complete\n"));
	}

	// Firing, damage and the blocks.

	@Test
	void theStickLaunchesPrimedTnt() {
		arena();
		run("join Ann", "join Bob", TO_GAME);
		// Nothing prints while the TNT flies and its fuse runs for 19 ticks; it explodes on the
		// 20th.
		assertEquals("", run("use Ann", "wait 19"));
		String said = run("wait 1");
		// Facing +x: 2 blocks the first tick, 1.96 the second, then at rest on the floor.
		assertTrue(said.startsWith("TNT explodes at world 4.0 64.0 0.0"));
		assertTrue(said.contains("Ann takes 11.6 ENTITY_EXPLOSION damage: 48.4/60.0"));
		// Bob, one block from the blast at x 4, takes about twice the damage of Ann, who is four
		// blocks away.
		assertTrue(said.contains("Bob takes 23.8 ENTITY_EXPLOSION damage: 36.2/60.0"));

		ItemStack other = new ItemStack(Material.STICK);
		ItemMeta meta = other.getItemMeta();
		meta.setDisplayName("Stick");
		other.setItemMeta(meta);
		server.getPlayer("Ann").getInventory().setItem(0, other);
		// A stick with any other name than FIRE! launches nothing.
		assertEquals("", run("use Ann", "wait 40"));
	}

	@Test
	void onlyExplosionsHurtAndHungerNeverChanges() {
		// These lines run in the lobby, before any game.
		String said = run("join Ann", "damage Ann fall 5", "damage Ann entity_attack 5", "food Ann 3", "damage Ann entity_explosion 5");
		assertTrue(said.contains("Ann takes no FALL damage"));
		assertTrue(said.contains("Ann takes no ENTITY_ATTACK damage"));
		assertTrue(said.contains("Ann keeps its food level"));
		assertTrue(said.contains("Ann takes 5.0 ENTITY_EXPLOSION damage: 55.0/60.0"));
	}

	@Test
	void explosionsKeepTheBlocksUnlessAllowed() {
		arena();
		run("join Ann", "join Bob", TO_GAME);
		// Explosions defaults to false.
		assertTrue(run("use Ann", "wait 20").contains("The blocks are kept"));

		// The reload keeps Ann online with her stick.
		set("Options.Explosions", true);
		assertTrue(run("use Ann", "wait 20").contains("The blocks are broken"));
	}

	// Deaths, leaves and the win.

	@Test
	void theLastOneStandingWinsIsRewardedAndEveryoneIsKicked() {
		arena();
		run("join Ann", "join Bob", "join Cid", TO_GAME);
		// 60 explosion damage kills Bob, whose health is 60.
		String said = run("damage Bob entity_explosion 60");
		assertTrue(said.contains("Bob was killed"));
		assertTrue(said.contains("[Ann] (title) [TNTGame] / 2 players remaining"));
		assertTrue(state("Bob").startsWith("Dead Bob  SPECTATOR health 60.0/60.0"));
		assertTrue(run("list").contains("Players: 2"));

		said = run("damage Cid entity_explosion 60");
		// Cid's death leaves only Ann, so the win check names her.
		assertTrue(said.contains("[Bob] [TNTGame] Ann win the game"));
		assertTrue(said.contains("[Bob] (title) [TNTGame] / Ann win the game"));
		assertTrue(said.contains("[Ann] GG Ann, you win 10.0 dollars"));
		// After the win no one can be hurt, not even by an explosion.
		assertTrue(run("damage Ann entity_explosion 5").contains("Ann takes no ENTITY_EXPLOSION damage"));

		said = run("wait 200");
		// The fireworks go off at the lobby during the 200 ticks after the win, 11 in all; no one
		// is kicked yet.
		assertEquals(11, all("(Firework at world 0.0 64.0 0.0)", said).size());
		assertFalse(said.contains("kicked"));
		said = run("wait 1");
		// On tick 201 every player is kicked and the plug-in reloads.
		assertEquals(List.of("Ann", "Bob", "Cid"), all("(\\w+) is kicked: Good Bye", said));
		assertTrue(said.endsWith("Reload complete\n"));
		// The reward is saved in the config under Money.Ann.
		assertEquals(10.0, plugin().config.getDouble("Money.Ann"));
		// After the reload the lobby starts over at one player.
		assertTrue(run("join Ann").contains("Ann joined the game (1/20)"));
	}

	@Test
	void withRedirectTheWinnerAndTheOthersAreSentToTheHub() {
		arena();
		set("Options.FinishMethod", "redirect");
		run("join Ann", "join Bob", TO_GAME, "damage Bob entity_explosion 60");
		String said = run("wait 201");
		// Winner and loser alike are sent to hub_1 over the BungeeCord channel instead of being
		// kicked.
		assertTrue(said.contains("Ann -> BungeeCord: Connect hub_1"));
		assertTrue(said.contains("Bob -> BungeeCord: Connect hub_1"));
		assertFalse(said.contains("kicked"));
		assertTrue(said.contains("Reload complete"));
	}

	@Test
	void aLeaveInTheGameCountsAsADeath() {
		arena();
		run("join Ann", "join Bob", "join Cid", TO_GAME);
		String said = run("quit Cid");
		assertTrue(said.contains("[Bob] (title) [TNTGame] / 2 players remaining"));
		// The quit message still says 3/20, because playerCount drops only for lobby leaves.
		assertTrue(said.contains("[TNTGame] Cid leave the game (3/20)"));
		assertTrue(run("quit Bob").contains("[Ann] [TNTGame] Ann win the game"));
	}

	@Test
	void aLeaveBeforeTheGameLeavesTheWinToItsStart() {
		arena();
		// 30 ticks reach PREGAME, as the lobby hits 0 at tick 21.
		run("join Ann", "join Bob", "wait 30");
		String said = run("quit Bob");
		assertTrue(said.contains("[Ann] (title) [TNTGame] / 1 players remaining"));
		// Bob's leave eliminates him, but the win check only runs in GAME.
		assertFalse(said.contains("win the game"));
		// The win comes once the start's own check runs, within these 300 ticks.
		assertTrue(run("wait 300").contains("[Ann] [TNTGame] Ann win the game"));
	}
}
