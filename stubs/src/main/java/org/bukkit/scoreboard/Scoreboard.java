// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {
	private final List<Objective> objectives = new ArrayList<>();
	private final List<Team> teams = new ArrayList<>();

	public Objective registerNewObjective(String name, String criteria) {
		Objective objective = new Objective();
		objectives.add(objective);
		return objective;
	}

	public Team registerNewTeam(String name) {
		Team team = new Team(this);
		teams.add(team);
		return team;
	}

	/** The team that holds the entry, or null. */
	public Team getEntryTeam(String entry) {
		for (Team team : teams) {
			if (team.hasEntry(entry)) {
				return team;
			}
		}
		return null;
	}

	/** What the sidebar shows. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("Sidebar:");
		for (Objective objective : objectives) {
			if (objective.getDisplaySlot() == DisplaySlot.SIDEBAR) {
				text.append(' ').append(objective);
			}
		}
		return text.toString();
	}
}
