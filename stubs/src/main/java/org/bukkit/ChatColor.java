// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), RED('c'), WHITE('f'), AQUA('b'), DARK_GRAY('8'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
