// Stand-in of the Bukkit API: an online player, never op, whose permissions are the defaults in plugin.yml.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Map;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final Map<?, ?> permissions;
	private final PrintStream out;

	public Player(String name, Map<?, ?> permissions, PrintStream out) {
		this.name = name;
		this.permissions = permissions;
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	//A permission that plugin.yml does not list is op only
	public boolean hasPermission(String name) {
		Object permission = permissions.get(name);
		Object value = permission instanceof Map ? ((Map<?, ?>) permission).get("default") : null;
		String given = String.valueOf(value == null ? "op" : value).toLowerCase();
		return given.equals("true") || given.equals("not op");
	}

	public boolean isOp() {
		return false;
	}
}
