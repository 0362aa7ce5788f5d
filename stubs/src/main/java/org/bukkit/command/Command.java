// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	/** The name that plugin.yml gives the command, also when an alias was typed. */
	public String getName() {
		return name;
	}
}
