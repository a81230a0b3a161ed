// Stand-in of the Bukkit API: the base of a plugin, with its config.yml in its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private File configFile;
	private YamlConfiguration config;

	//Called by the server before onEnable
	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	//The config.yml bundled in the plugin gives the defaults
	public YamlConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(configFile);
			YamlConfiguration defaults = new YamlConfiguration();
			// If the plugin jar has no bundled config.yml, this stub throws a NullPointerException
			// while building the reader, whereas Bukkit's getConfig then just leaves the config
			// without defaults.
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				defaults.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
			catch (IOException e) {
				getLogger().log(Level.SEVERE, "Could not load the bundled config.yml", e);
			}
			config.setDefaults(defaults);
		}
		return config;
	}

	//Writes the bundled config.yml only when the file is missing
	public void saveDefaultConfig() {
		if (configFile.exists()) {
			return;
		}
		configFile.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			Files.copy(in, configFile.toPath());
		}
		catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		}
		catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}
}
