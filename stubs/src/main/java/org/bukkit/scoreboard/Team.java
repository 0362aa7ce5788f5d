// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.OfflinePlayer;

/** An entry is in one team of its scoreboard at a time. */
public class Team {
	private final Scoreboard scoreboard;
	private final Set<String> entries = new HashSet<>();
	private String prefix = "", suffix = "";

	Team(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/** The stand-in has no player-against-player damage: this changes nothing. */
	public void setAllowFriendlyFire(boolean enabled) {
	}

	/** The stand-in has no invisibility: this changes nothing. */
	public void setCanSeeFriendlyInvisibles(boolean enabled) {
	}

	public boolean hasEntry(String entry) {
		return entries.contains(entry);
	}

	public void addPlayer(OfflinePlayer player) {
		Team old = scoreboard.getEntryTeam(player.getName());
		if (old != null) {
			old.entries.remove(player.getName());
		}
		entries.add(player.getName());
	}

	public boolean hasPlayer(OfflinePlayer player) {
		return hasEntry(player.getName());
	}

	public boolean removePlayer(OfflinePlayer player) {
		return entries.remove(player.getName());
	}
}
