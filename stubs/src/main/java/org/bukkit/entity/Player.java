// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * A player kept in memory whose messages, titles, sounds and kicks are printed to the server
 * console rather than sent to a client.
 */
public class Player extends Entity implements OfflinePlayer, CommandSender {
	private final String name;
	private final boolean op;
	private GameMode gameMode = GameMode.SURVIVAL;
	private double health = 20, maxHealth = 20;
	private int level, foodLevel = 20;
	private float exp;
	private Scoreboard scoreboard;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, boolean op, Location location) {
		super(location);
		this.name = name;
		this.op = op;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Bukkit's teleport returns a boolean and fires a teleport event; this one returns nothing and
	 * only replaces the location.
	 */
	public void teleport(Location location) {
		this.location = location;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	/** Ops hold every permission, the others those that plugin.yml gives everyone. */
	public boolean hasPermission(String permission) {
		// Ops get every permission here, even one whose default is false, which Bukkit does not
		// give ops.
		return op || Bukkit.getPluginManager().isGrantedToAll(permission);
	}

	public void kickPlayer(String reason) {
		Bukkit.getServer().print(name + " is kicked: " + reason);
		Bukkit.getServer().disconnect(this);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}

	/** Health above the new maximum drops to it. */
	public void setMaxHealth(double maxHealth) {
		this.maxHealth = maxHealth;
		health = Math.min(health, maxHealth);
	}

	public void setHealth(double health) {
		if (health < 0 || health > maxHealth) {
			throw new IllegalArgumentException("Health must be between 0 and " + maxHealth);
		}
		this.health = health;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	/**
	 * Location, volume and pitch are ignored; only the sound's name is printed.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		sendMessage("(sound " + sound + ")");
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Empty here, while Bukkit resends the inventory to the client.
	 */
	public void updateInventory() {
	}

	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		sendMessage("(title) " + title + " / " + subtitle);
	}

	/** Prints the strings that the message holds, as written with writeUTF. */
	public void sendPluginMessage(Plugin source, String channel, byte[] message) {
		if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
			throw new IllegalArgumentException("Channel " + channel + " is not registered");
		}
		StringBuilder text = new StringBuilder();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
		try {
			while (in.available() > 0) {
				text.append(' ').append(in.readUTF());
			}
		} catch (IOException e) {
			text.append(" (unreadable)");
		}
		Bukkit.getServer().print(name + " -> " + channel + ":" + text);
	}

	/** The damage goes through EntityDamageEvent; at 0 health the player dies and respawns in place. */
	public void damage(DamageCause cause, double amount) {
		Server server = Bukkit.getServer();
		EntityDamageEvent e = new EntityDamageEvent(this, cause);
		server.getPluginManager().callEvent(e);
		if (e.isCancelled()) {
			server.print(name + " takes no " + cause + " damage");
			return;
		}
		health = Math.max(0, health - amount);
		server.print(String.format(Locale.ROOT, "%s takes %.1f %s damage: %.1f/%.1f", name, amount, cause, health, maxHealth));
		if (health == 0) {
			PlayerDeathEvent death = new PlayerDeathEvent(this, name + " died");
			server.getPluginManager().callEvent(death);
			server.broadcast(death.getDeathMessage());
			health = maxHealth;
			server.print(name + " respawns");
		}
	}

	/** The player's line of the console's list. */
	@Override
	public String toString() {
		Team team = scoreboard == null ? null : scoreboard.getEntryTeam(name);
		ItemStack item = inventory.getItem(0);
		return (team == null ? name : team.getPrefix() + name + team.getSuffix()) + " " + gameMode
				+ String.format(Locale.ROOT, " health %.1f/%.1f level %d exp %.1f food %d at ", health, maxHealth, level, exp, foodLevel)
				+ location + ", slot 0: " + (item == null ? "empty" : item);
	}
}
