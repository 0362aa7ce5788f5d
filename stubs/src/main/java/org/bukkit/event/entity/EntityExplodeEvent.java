// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.event.entity;

import org.bukkit.event.Event;

/** Cancelled, the explosion breaks no blocks. */
public class EntityExplodeEvent extends Event {
}
