// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.plugin.messaging;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public class Messenger {
	private final Set<String> outgoing = new HashSet<>();

	public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
		outgoing.add(channel);
	}

	public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
		return outgoing.contains(channel);
	}
}
