// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardManager {
	private final List<Scoreboard> scoreboards = new ArrayList<>();

	public Scoreboard getNewScoreboard() {
		Scoreboard board = new Scoreboard();
		scoreboards.add(board);
		return board;
	}

	public List<Scoreboard> getScoreboards() {
		return scoreboards;
	}
}
