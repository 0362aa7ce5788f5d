// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.event;

/** Base of the events; the server acts on a cancelled one as the event says. */
public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
