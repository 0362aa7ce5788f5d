// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit;

public enum Sound {
	BLOCK_ANVIL_HIT, BLOCK_ANVIL_FALL
}
