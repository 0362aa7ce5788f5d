// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.scoreboard;

public enum DisplaySlot {
	SIDEBAR
}
