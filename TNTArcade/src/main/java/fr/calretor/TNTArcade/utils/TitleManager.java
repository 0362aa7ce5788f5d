package fr.calretor.TNTArcade.utils;

import org.bukkit.entity.Player;

public class TitleManager {

	/**
	 * Shows the title and subtitle to the player; the times are in ticks.
	 */
	public static void sendTitle(Player p, int fadeIn, int stay, int fadeOut, String title,
			String subtitle) {
		p.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
	}
}
