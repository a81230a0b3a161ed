// Stand-in of a Minecraft server with the Bukkit API, not the real host: it loads one plugin,
// keeps the named players online and runs console lines as the console or as a player.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final ClassLoader loader;
	private final PrintStream out;
	private final Map<String, Object> description;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private JavaPlugin plugin;

	//The console is op and has every permission
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	};

	//Reads plugin.yml from the loader; the named players are online until the server stops
	public Server(File folder, ClassLoader loader, PrintStream out, String... playerNames) throws IOException {
		this.folder = folder;
		this.loader = loader;
		this.out = out;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		for (Object label : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put(label.toString().toLowerCase(Locale.ROOT), new Command(label.toString()));
		}
		Map<?, ?> permissions = (Map<?, ?>) description.getOrDefault("permissions", new HashMap<String, Object>());
		for (String name : playerNames) {
			players.put(name.toLowerCase(Locale.ROOT), new Player(name, permissions, out));
		}
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase(Locale.ROOT));
	}

	//Creates the plugin's main class and enables it
	public void start() throws ReflectiveOperationException {
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
	}

	//Runs "label args" as the console, or "Name: /label args" as that online player
	public void dispatch(String line) {
		CommandSender sender = console;
		int colon = line.indexOf(": /");
		if (colon > 0 && getPlayer(line.substring(0, colon)) != null) {
			sender = getPlayer(line.substring(0, colon));
			line = line.substring(colon + 3);
		}
		else if (line.startsWith("/")) {
			line = line.substring(1);
		}
		String[] words = line.split(" ");
		Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			Logger.getLogger("Server").log(Level.SEVERE, "Unhandled exception executing command '" + command.getName() + "'", e);
		}
	}

	//Run in the server folder: java -jar stubs.jar [player names...]
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		File[] jars = new File("plugins").listFiles((dir, file) -> file.endsWith(".jar"));
		ClassLoader loader = new URLClassLoader(new URL[] { jars[0].toURI().toURL() }, Server.class.getClassLoader());
		Server server = new Server(new File("."), loader, System.out, args);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			if (!line.isBlank()) {
				server.dispatch(line.trim());
			}
		}
		server.stop();
	}
}
