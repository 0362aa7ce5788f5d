// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** A plug-in's main class; its config is dataFolder/config.yml. */
public class JavaPlugin implements Plugin {
	private String name;
	private File dataFolder;
	private FileConfiguration config;

	/** Called by the server as it loads the plug-in. */
	public final void init(String name, File dataFolder) {
		this.name = name;
		this.dataFolder = dataFolder;
	}

	public final String getName() {
		return name;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration();
			try {
				config.load(new File(dataFolder, "config.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
