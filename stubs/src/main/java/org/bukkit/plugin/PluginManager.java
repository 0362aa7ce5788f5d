// Stand-in for the Bukkit API, not the real one: only what TNTArcade calls (see README.md).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads the plug-ins from their jars and plugin.yml, and hands them the events and commands. */
public class PluginManager {
	private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	private record PluginCommand(JavaPlugin plugin, Command command) {
	}

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Object> permissionDefaults = new HashMap<>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/** Loads each jar of the folder, each in a new class loader, then enables them. */
	public void loadPlugins(File folder) {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				// Typed for its sections commands and permissions (a name and its settings); the
				// other keys, read through description, hold plain values.
				Map<String, Map<String, Map<String, Object>>> yml;
				try (InputStream in = loader.findResource("plugin.yml").openStream()) {
					yml = new Yaml().load(in);
				}
				Map<String, ?> description = yml;
				String name = (String) description.get("name");
				JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
				plugin.init(name, new File(folder, name));
				plugins.put(name, plugin);
				Bukkit.getServer().print("Loading " + name + " v" + description.get("version"));
				yml.getOrDefault("commands", Map.of()).forEach((label, command) -> {
					PluginCommand handler = new PluginCommand(plugin, new Command(label));
					commands.put(label, handler);
					for (Object alias : (List<?>) command.getOrDefault("aliases", List.of())) {
						commands.put(alias.toString(), handler);
					}
				});
				yml.getOrDefault("permissions", Map.of()).forEach((permission, about) -> permissionDefaults.put(permission, about.get("default")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (JavaPlugin plugin : plugins.values()) {
			Bukkit.getServer().print("Enabling " + plugin.getName());
			try {
				plugin.onEnable();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** Each plug-in's tasks are cancelled and its listeners dropped, then it is disabled. */
	public void disablePlugins() {
		for (JavaPlugin plugin : plugins.values()) {
			Bukkit.getScheduler().cancelTasks(plugin);
			handlers.removeIf(h -> h.plugin() == plugin);
			Bukkit.getServer().print("Disabling " + plugin.getName());
			try {
				plugin.onDisable();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		plugins.clear();
		commands.clear();
		permissionDefaults.clear();
	}

	/** True for a permission whose default in plugin.yml is true. */
	public boolean isGrantedToAll(String permission) {
		return Boolean.TRUE.equals(permissionDefaults.get(permission));
	}

	/** Each @EventHandler method with one event parameter gets the events of that type. */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler about = method.getAnnotation(EventHandler.class);
			if (about != null && method.getParameterCount() == 1) {
				handlers.add(new Handler(plugin, listener, method, about.priority()));
			}
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	/** Calls the handlers in priority order; one that throws is reported and the others go on. */
	public void callEvent(Event event) {
		for (Handler h : new ArrayList<>(handlers)) {
			if (h.method().getParameterTypes()[0].isInstance(event)) {
				try {
					h.method().invoke(h.listener(), event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Runs a command line, without its slash, for the plug-in that names the command or its alias. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
			return false;
		}
		try {
			return command.plugin().onCommand(sender, command.command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			e.printStackTrace();
			return true;
		}
	}
}
