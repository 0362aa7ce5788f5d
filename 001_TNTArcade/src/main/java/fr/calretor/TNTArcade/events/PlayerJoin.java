/*
 * Runs one round of the game from player joins, through plugin-wide counters, config and
 * GameState. While in LOBBY, a permitted joiner is prepared, counted and sent to the lobby. Once
 * the count reaches Options.MinPlayers and an Arena section exists, a one-second countdown starts.
 * At zero it seats adventure players in plugin.inGame at numbered spawns and sets PREGAME. A
 * second countdown then hands out the FIRE stick and sets GAME. If at most one player is seated,
 * it sets FINISH and a third countdown kicks or redirects everyone, then reloads. Joiners outside
 * LOBBY become spectators.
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

	private List<String> lore = Arrays.asList("§8Clic to launch a TNT");

	private int task;
	/**
	 * Lobby countdown in seconds: one field, shared by every join and the repeating task, which
	 * shows it as the XP level.
	 */
	private int time;

	private int pregameTask;
	/**
	 * Pregame countdown in seconds; this class never resets it, so it counts down from 15 only
	 * once per listener instance.
	 */
	private int pregameTime = 15;
	
	private int finishTask;
	private int finishTime = 10;

	public PlayerJoin(TNTGame plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onJoin(PlayerJoinEvent e) {

		if(GameState.isState(GameState.LOBBY)){
		if(!e.getPlayer().hasPermission("tntgame.join")) {
			e.getPlayer().kickPlayer("§cYou have not the permission to join!");
			return;
		}

		// Every accepted join resets the shared countdown to the configured lobby time, so a
		// countdown at 12 jumps back to TIMEINLOBBY.
		time = plugin.TIMEINLOBBY;

		// Both counters rise together: playerCount feeds the minimum-player check and the join
		// message, and numberPlayers feeds the scoreboard score.
		plugin.playerCount++;		
		plugin.numberPlayers++;

		e.getPlayer().setGameMode(GameMode.ADVENTURE);

		e.getPlayer().setLevel(time);
		e.getPlayer().setExp(0F);
		
		// The cap is raised before health is set, because health may not exceed the maximum.
		e.getPlayer().setMaxHealth(60);
		e.getPlayer().setHealth(60);

		e.setJoinMessage(plugin.JOINMESSAGE.replaceAll("%name%", e.getPlayer().getName()).replaceAll("%online%", String.valueOf(plugin.playerCount)).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers())));

		e.getPlayer().setScoreboard(plugin.s);

		plugin.nbPlayers.setScore(plugin.numberPlayers);
		
		if(!plugin.Alive.hasPlayer(e.getPlayer())) plugin.Alive.addPlayer(e.getPlayer());

		// Unlike the join message, the title's %online% counts the server's online players, not
		// playerCount.
		TitleManager.sendTitle(e.getPlayer(), 2, 5, 2, plugin.JOINTITLE.replaceAll("%name%", e.getPlayer().getName()).replaceAll("%online%", String.valueOf(Bukkit.getServer().getOnlinePlayers().size())).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers())), plugin.JOINSUBTITLE.replaceAll("%name%", e.getPlayer().getName()).replaceAll("%online%", String.valueOf(Bukkit.getServer().getOnlinePlayers().size())).replaceAll("%max%", String.valueOf(Bukkit.getServer().getMaxPlayers())));

		// Without a configured lobby world, the player goes to 0, 150, 0 in the world named world.
		if(plugin.config.getString("Arena.Lobby.world") != null){
			e.getPlayer().teleport(new Location(Bukkit.getWorld(plugin.config.getString("Arena.Lobby.world")), plugin.config.getDouble("Arena.Lobby.x"), plugin.config.getDouble("Arena.Lobby.y"), plugin.config.getDouble("Arena.Lobby.z"), plugin.config.getInt("Arena.Lobby.yaw"), plugin.config.getInt("Arena.Lobby.pitch")));
		}else{
			e.getPlayer().teleport(new Location(Bukkit.getWorld("world"), 0, 150, 0, 0, 0));
		}

		// Each join that meets the minimum replaces the running countdown task with a new one, and
		// task keeps its id.
		if(plugin.playerCount >= plugin.config.getInt("Options.MinPlayers") && plugin.config.contains("Arena")){
				Bukkit.getScheduler().cancelTask(task);
					
				// Repeats every 20 ticks, about once a second, starting right away; each run
				// announces, updates levels and then decrements time.
				task = Bukkit.getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {

				public void run() {
					// Below the minimum, the task only cancels itself; time keeps its value until
					// the next join resets it.
					if(plugin.playerCount < plugin.config.getInt("Options.MinPlayers")){
						Bukkit.getScheduler().cancelTask(task);
						return;
					}
					// Announces at 120, 90, 60, 30 and 15 seconds, then every second from 5 to 0;
					// times 14 through 6 pass silently.
					if(time == 120 || time == 90 || time == 60 || time == 30 || time == 15 || (time <= 5 && time >= 0)) {
						for(Player pls : Bukkit.getOnlinePlayers()) {
							pls.sendMessage(plugin.TIMERMESSAGE.replaceAll("%time%", String.valueOf(time)));
							pls.playSound(pls.getLocation(), Sound.BLOCK_ANVIL_HIT, 20.0F, 20.0F);
							TitleManager.sendTitle(pls, 2, 5, 2, plugin.TIMERTITLE.replaceAll("%name%", pls.getName()).replaceAll("%time%", String.valueOf(time)), plugin.TIMERSUBTITLE.replaceAll("%name%", pls.getName()).replaceAll("%time%", String.valueOf(time)));
						}

						// Only the run that sees zero does the start work, because the pregame
						// task cancels this task on its first run.
						if(time <= 0) {
							for(Player pls : Bukkit.getOnlinePlayers()) {
								pls.playSound(pls.getLocation(), Sound.BLOCK_ANVIL_FALL, 20.0F, 20.0F);
								TitleManager.sendTitle(pls, 2, 5, 2, plugin.TIMERTITLE.replaceAll("%name%", pls.getName()).replaceAll("%time%", String.valueOf(time)), plugin.TIMERSUBTITLE.replaceAll("%name%", pls.getName()).replaceAll("%time%", String.valueOf(time))); 

								if(pls.getGameMode() == GameMode.ADVENTURE) {
									plugin.inGame.add(pls);
									// Each added player re-teleports everyone already seated, so
									// seats follow inGame order: with players A, B and C, the last
									// pass puts A at spawn 1, B at 2 and C at 3. Every index needs
									// an Arena.Spawns entry.
									int nextSpawn = 1;
									for(Player pla : plugin.inGame){
										pla.teleport(new Location(Bukkit.getWorld(plugin.config.getString("Arena.Spawns." + nextSpawn + ".world")), plugin.config.getDouble("Arena.Spawns." + nextSpawn + ".x") , plugin.config.getDouble("Arena.Spawns." + nextSpawn + ".y"), plugin.config.getDouble("Arena.Spawns." + nextSpawn + ".z"), plugin.config.getInt("Arena.Spawns." + nextSpawn + ".yaw"), plugin.config.getInt("Arena.Spawns." + nextSpawn + ".pitch")));
										nextSpawn++;
									}
								}

								// This pass repeats once per online player; anyone not in
								// ADVENTURE becomes a spectator and is never seated.
								for(Player plna : Bukkit.getOnlinePlayers()){
									if(plna.getGameMode() != GameMode.ADVENTURE){
										plna.sendMessage(plugin.PREFIX + "§cYou will be spectator because you are not in ADVENTURE GameMode !");
										plna.setGameMode(GameMode.SPECTATOR);
									}
								}
							}
							
							GameState.setState(GameState.PREGAME);

							pregameTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {
								@SuppressWarnings("deprecation")
								public void run() {
									// Cancelling the lobby task on each pregame run keeps the
									// lobby countdown from going below zero.
									Bukkit.getScheduler().cancelTask(task);
									// Announces at 15, then every second from 10 down; 14 to 11
									// pass silently.
									if(pregameTime == 15 || pregameTime <= 10){
										for(Player pl : Bukkit.getOnlinePlayers()) {
											pl.sendMessage(plugin.GAMESTARTMESSAGE.replaceAll("%time%", String.valueOf(pregameTime)));
											TitleManager.sendTitle(pl, 2, 5, 2, plugin.GAMESTARTTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime)), plugin.GAMESTARTSUBTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime)));
										}
									}
									// At zero, each online player gets the FIRE stick in hotbar
									// slot 0; PlayerInteract matches its display name.
									if(pregameTime <= 0){
										for(Player pl : Bukkit.getOnlinePlayers()) {
											TitleManager.sendTitle(pl, 2, 5, 2, plugin.GAMESTARTTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime)), plugin.GAMESTARTSUBTITLE.replaceAll("%name%", pl.getName()).replaceAll("%time%", String.valueOf(pregameTime))); 

											ItemStack fire = new ItemStack(Material.STICK);
											ItemMeta firemeta = fire.getItemMeta();
											firemeta.setDisplayName("§4§lFIRE!");
											firemeta.setLore(lore);
											fire.setItemMeta(firemeta);

											pl.getInventory().setItem(0, fire);
											pl.updateInventory();
										}
										GameState.setState(GameState.GAME);
										Bukkit.getScheduler().cancelTask(pregameTask);

										if(!GameState.isState(GameState.GAME)) return;
										// With two or more seated players, the game keeps running;
										// only one or none moves straight to FINISH.
										if(plugin.inGame.size() > 1) return;
										GameState.setState(GameState.FINISH);


										// With nobody in inGame, nobody wins and the game only
										// finishes.
										Player winner = plugin.inGame.isEmpty() ? null : plugin.inGame.get(0);

										if(winner != null){
											for(Player pl : Bukkit.getOnlinePlayers()){
												pl.sendMessage(plugin.GAMEWINMESSAGE.replaceAll("%name%", String.valueOf(winner.getName())));
												TitleManager.sendTitle(pl, 2, 5, 2, plugin.GAMEWINTITLE.replaceAll("%name%", winner.getName()), plugin.GAMEWINSUBTITLE.replaceAll("%name%", winner.getName())); 
											}

											// Each call schedules its own firework 20 ticks later,
											// so all ten burst together at the winner's position.
											for(int i = 0;i < 10;i++){
												firework(winner);
											}
										}

										
										// With finishTime 10, the first run sees 10, and the
										// eleventh run, about ten seconds later, sees 0 and acts.
										finishTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {
											public void run() {
												if(finishTime <= 0){
													for(Player pls : Bukkit.getOnlinePlayers()){
														// A FinishMethod of kick, or any other value except
														// redirect, kicks; redirect sends the player to
														// Options.FinishRedirectServer.
														if(plugin.config.getString("Options.FinishMethod").equalsIgnoreCase("kick")){
															pls.kickPlayer("§cGood Bye");
														}else if(plugin.config.getString("Options.FinishMethod").equalsIgnoreCase("redirect")){
															// BungeeCord Connect request: the subchannel name,
															// then the target server name, each written as a UTF
															// string.
															ByteArrayDataOutput connect = ByteStreams.newDataOutput();
															connect.writeUTF("Connect");
															connect.writeUTF(plugin.config.getString("Options.FinishRedirectServer"));
															pls.sendPluginMessage(Bukkit.getPluginManager().getPlugin("TNTArcade"), "BungeeCord", connect.toByteArray());
														}else{
															pls.kickPlayer("§cGood Bye");
														}
													}
													Bukkit.getScheduler().cancelTask(finishTask);
													// Once everyone is gone, a single reload is dispatched.
													Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "reload");
												}
												finishTime--;
											}
										}, 0, 20);
									}
								pregameTime--;
								}
							}, 0, 20);
						}
					}
					
					// Every second, each online player's XP level shows the countdown and hunger
					// is filled to full.
					for(Player p : Bukkit.getOnlinePlayers()){
						p.setLevel(time);
						p.setFoodLevel(20);
					}
					time--;
				}}, 0, 20);
			}

		}else{
			// Joining outside LOBBY makes the player a spectator at the lobby location, if one is
			// configured.
			e.getPlayer().setGameMode(GameMode.SPECTATOR);
			// Without a configured lobby world, the spectator stays where they joined.
			if(plugin.config.getString("Arena.Lobby.world") != null){
				e.getPlayer().teleport(new Location(Bukkit.getWorld(plugin.config.getString("Arena.Lobby.world")), plugin.config.getDouble("Arena.Lobby.x"), plugin.config.getDouble("Arena.Lobby.y"), plugin.config.getDouble("Arena.Lobby.z"), plugin.config.getInt("Arena.Lobby.yaw"), plugin.config.getInt("Arena.Lobby.pitch")));
			}
		}

	}

	
	/**
	 * Spawns one random firework at the player's position one second after the call, reading the
	 * position when it fires.
	 */
	public void firework(final Player p){
		Bukkit.getScheduler().scheduleSyncDelayedTask(Bukkit.getPluginManager().getPlugin("TNTArcade"), new Runnable() {		
			@Override
			public void run() {
				Firework fw = (Firework) p.getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
				FireworkMeta fm = fw.getFireworkMeta();

				Random r = new Random();

				// nextInt(5) + 1 gives 1 to 5; 1 has no case and falls to BALL, so all five types
				// are equally likely.
				int fType = r.nextInt(5) + 1;
				FireworkEffect.Type type = null;
				switch (fType) {
				case 2:
					type = FireworkEffect.Type.BALL_LARGE;
					break;
				case 3:
					type = FireworkEffect.Type.BURST;
					break;
				case 4:
					type = FireworkEffect.Type.CREEPER;
					break;
				case 5:
					type = FireworkEffect.Type.STAR;
					break;
				default:
					type = FireworkEffect.Type.BALL;
				}


				// The range is 1 to 17; 1 matches no getColor case and yields AQUA, so all
				// seventeen colours are equally likely.
				int c1i = r.nextInt(17) + 1;
				int c2i = r.nextInt(17) + 1;

				Color c1 = getColor(c1i);
				Color c2 = getColor(c2i);


				FireworkEffect effect = FireworkEffect.builder().flicker(r.nextBoolean()).withColor(c1).withFade(c2).with(type).trail(r.nextBoolean()).build();

				fm.addEffect(effect);

				int power = r.nextInt(2) + 1;
				fm.setPower(power);

				fw.setFireworkMeta(fm);
			}
		}, 20);
	}

	/**
	 * Maps 2 to 17 to fixed colours; any other value, including 1, returns AQUA.
	 */
	public Color getColor(int c){
		switch(c){
		case 2 : return Color.BLACK;
		case 3 : return Color.BLUE;
		case 4 : return Color.FUCHSIA;
		case 5 : return Color.GRAY;
		case 6 : return Color.GREEN;
		case 7 : return Color.LIME;
		case 8 : return Color.MAROON;
		case 9 : return Color.NAVY;
		case 10 : return Color.OLIVE;
		case 11 : return Color.PURPLE;
		case 12 : return Color.RED;
		case 13 : return Color.SILVER;
		case 14 : return Color.TEAL;
		case 15 : return Color.WHITE;
		case 16 : return Color.YELLOW;
		case 17 : return Color.ORANGE;
		}
		return Color.AQUA;
	}
}
