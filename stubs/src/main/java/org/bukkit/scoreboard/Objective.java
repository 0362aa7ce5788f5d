// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

/**
 * Keeps only a display name, a slot and scores by entry name, in first-use order.
 */
public class Objective {
	private final Map<String, Score> scores = new LinkedHashMap<>();
	private DisplaySlot displaySlot;
	private String displayName = "";

	public DisplaySlot getDisplaySlot() {
		return displaySlot;
	}

	public void setDisplaySlot(DisplaySlot displaySlot) {
		this.displaySlot = displaySlot;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Score getScore(OfflinePlayer entry) {
		return scores.computeIfAbsent(entry.getName(), name -> new Score());
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(displayName);
		scores.forEach((entry, score) -> text.append(' ').append(entry).append(' ').append(score));
		return text.toString();
	}
}
