package fr.calretor.TNTArcade;

/**
 * The game's phases: LOBBY while players join, PREGAME during the start countdown, GAME while
 * they fight and FINISH once a winner is named. One state holds at a time.
 */
public enum GameState {
	LOBBY, PREGAME, GAME, FINISH;

	private static GameState current;

	public static void setState(GameState state) {
		current = state;
	}

	public static boolean isState(GameState state) {
		return current == state;
	}
}
