// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit;

public class FireworkEffect {
	public enum Type {
		BALL, BALL_LARGE, BURST, CREEPER, STAR
	}

	private boolean flicker, trail;
	private Color color, fade;
	private Type type = Type.BALL;

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return type + " " + color + " fading to " + fade + (flicker ? ", flicker" : "") + (trail ? ", trail" : "");
	}

	public static class Builder {
		private final FireworkEffect effect = new FireworkEffect();

		public Builder flicker(boolean flicker) {
			effect.flicker = flicker;
			return this;
		}

		public Builder trail(boolean trail) {
			effect.trail = trail;
			return this;
		}

		public Builder withColor(Color color) {
			effect.color = color;
			return this;
		}

		public Builder withFade(Color color) {
			effect.fade = color;
			return this;
		}

		public Builder with(Type type) {
			effect.type = type;
			return this;
		}

		/**
		 * Hands back the one mutable effect unchecked; Bukkit's build throws when no color was
		 * added.
		 */
		public FireworkEffect build() {
			return effect;
		}
	}
}
