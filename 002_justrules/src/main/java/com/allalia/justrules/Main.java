/*
 * Keeps a numbered list of server rules and per-rule warning messages in the plugin config, under
 * the "rules" and "warnings" keys. The command handler picks a branch from the typed label, the
 * first argument and the sender's permissions. Each branch that edits data reads the matching
 * string list, changes it, writes it back with set and then saves the config file so the change
 * survives restarts. Rule numbers shown to players start at 1 while list indexes start at 0, so
 * every branch subtracts one. Color codes written with '&' are stored raw and translated only when
 * shown.
 */
package com.allalia.justrules;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * Static handle to the running plugin, set in onEnable and cleared in onDisable, so it is null
	 * outside that window.
	 */
	public static Main instance;
	
	public void onEnable() {
		instance = this;
		
		// Copying defaults before saveDefaultConfig lets keys from the bundled config fill gaps,
		// and saveDefaultConfig writes the file only when none exists yet.
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();

		this.getLogger().info("JustRules v1.0.0 has been Enabled");
	}
	
	/**
	 * Branches are tested in order and the first match wins, and a sender lacking the needed
	 * permission gets no reply. Every path returns true, so Bukkit never prints the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (label.equalsIgnoreCase("rules") && sender.hasPermission("justrules.rules")) {
			//prints a numbered list of all the rules
			int times = 1;
			List <String> rules = this.getConfig().getStringList("rules");
			sender.sendMessage("Rules List:");
			// The counter starts at 1, so the first stored rule shows as "1: ...".
			for (String s : rules) {
				s = ChatColor.translateAlternateColorCodes('&', s);
				sender.sendMessage(times + ": " + s);
				times++;
			}
			return true;
		}
		else if (label.equalsIgnoreCase("justrules") && args.length == 0) {
			//the subcommands below all need at least one argument
			return true;
		}
		else if (label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("add") && sender.hasPermission("justrules.admin") && args.length >= 2) {
			//adds a new rule to the end of the list
			List <String> rules = this.getConfig().getStringList("rules");
			String newRuleString = "";
			// Joins every argument after "add" with single spaces, so "/justrules add No
			// &cgriefing" stores "No &cgriefing" with the color code kept raw.
			for (int x=1; x<args.length; x++) {
				if (x>1) {
					newRuleString += " " + args[x];
				}
				else {
					newRuleString += args[x];
				}
			}
			rules.add(newRuleString);
			// The edited list must be set back into the config before saveConfig writes it to
			// disk.
			this.getConfig().set("rules", rules);
			
			this.saveConfig();
			newRuleString = ChatColor.translateAlternateColorCodes('&', newRuleString);
			sender.sendMessage(ChatColor.GREEN + "Successfully added " + newRuleString + ChatColor.RESET + ChatColor.GREEN + " to the rules.");
			return true;
		}
		else if (label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("remove") && sender.hasPermission("justrules.admin")) {
			//removes the rule specified from the list
			List <String> rules = this.getConfig().getStringList("rules");
			try {
				// The subtraction makes both calls take an int, so remove drops by index, and
				// "/justrules remove 2" reads and then removes index 1. A missing number throws
				// ArrayIndexOutOfBoundsException on args[1], which the IndexOutOfBoundsException
				// catch also handles.
				String ruleRemoved = rules.get(Integer.valueOf(args[1])-1);
				rules.remove(Integer.valueOf(args[1])-1);
				this.getConfig().set("rules", rules);
				
				this.saveConfig();
				ruleRemoved = ChatColor.translateAlternateColorCodes('&', ruleRemoved);
				sender.sendMessage(ChatColor.GREEN + "Successfully removed rule " + ruleRemoved + " from the rules.");
			}
			catch (NumberFormatException e) {
				sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e) {
				sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
				e.printStackTrace();
			}
		}
		else if (label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("modify") && sender.hasPermission("justrules.admin")) {
			//allows you to change an existing rule
			List <String> rules = this.getConfig().getStringList("rules");
			try {
				String newRuleString = "";
				// The text starts at args[2] because args[1] holds the rule number, and with no
				// text after the number the rule becomes an empty string.
				for (int x=2; x<args.length; x++) {
					if (x>2) {
						newRuleString += " " + args[x];
					}
					else {
						newRuleString += args[x];
					}
				}
				// set only replaces an existing entry, so a number below 1 or past the end reaches
				// the IndexOutOfBoundsException catch instead of growing the list.
				rules.set(Integer.valueOf(args[1])-1, newRuleString);
				this.getConfig().set("rules", rules);
				
				this.saveConfig();
				sender.sendMessage(ChatColor.GREEN + "Successfully modified line " + ChatColor.translateAlternateColorCodes('&', args[1]) + " to "
						+ ChatColor.translateAlternateColorCodes('&', newRuleString) + ".");
				return true;
			}
			catch (NumberFormatException e) {
				sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e) {
				sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
				e.printStackTrace();
			}
		}
		else if (label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("warn") && sender.hasPermission("justrules.moderator")) {
			//sends the rule's warning to a player, or a default one if none is set
			if(sender.hasPermission("justrules.moderator")) {
				try {
					List <String> warnings = this.getConfig().getStringList("warnings");
					Integer ruleBroken = Integer.valueOf(args[2]) - 1;
					try {
						// Falls back to a generic message when the warnings list has no entry at
						// this index.
						String warning = warnings.get(ruleBroken);
						// getPlayer returns null when no online player matches the name, so
						// sendMessage throws the NullPointerException caught by the outer handler,
						// and this also holds inside the fallback catch.
						Player offender = this.getServer().getPlayer(args[1]);
						offender.sendMessage(ChatColor.translateAlternateColorCodes('&', warning));
					}
					catch (IndexOutOfBoundsException e) {
						Player offender = this.getServer().getPlayer(args[1]);
						offender.sendMessage(ChatColor.RED + "You have been warned for breaking rule " + args[2] + "!");
						sender.sendMessage(ChatColor.YELLOW + "Warning: No warning set for rule " + args[2] + ". Sent the default warning instead.");
					}
					sender.sendMessage(ChatColor.GREEN + args[1] + " has been warned for breaking rule " + args[2] + "!");
					}
				catch (NullPointerException e) {
					sender.sendMessage(ChatColor.RED + "Error: Unknown player (" + args[1] + ")");
					e.printStackTrace();
				}
				catch (NumberFormatException e) {
					sender.sendMessage(ChatColor.RED + "Error: Incorrect rule number (" + args[2] + ")");
					e.printStackTrace();
				}
				//no rule number given
				catch (IndexOutOfBoundsException e) {
					sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
					e.printStackTrace();
				}
			}
			else {
				sender.sendMessage("You do not have access to that command.");
			}
		}
		else if (label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("setwarning") && sender.hasPermission("justrules.admin")) {
			//sets the warning message for a rule
			try {
				List <String> warnings = this.getConfig().getStringList("warnings");
				Integer ruleNumber = Integer.valueOf(args[1]) - 1;
				String warning = "";
				for (int x=2; x<args.length; x++) {
					if (x>2) {
						warning += " " + args[x];
					}
					else {
						warning += args[x];
					}
				}
				try {
					// Replaces an existing warning, and when the index equals the list size add
					// appends instead. With two warnings stored, rule 3 gives index 2 and is
					// appended, while rule 5 gives index 4 and add throws into the outer catch.
					warnings.set(ruleNumber,  warning);
				}
				catch (IndexOutOfBoundsException e) {
					warnings.add(ruleNumber, warning);
				}
				this.getConfig().set("warnings", warnings);
				this.saveConfig();
				warning = ChatColor.translateAlternateColorCodes('&', warning);
				sender.sendMessage(ChatColor.GREEN + "Successfully changed rule " + args[1] + "'s warning to:");
				sender.sendMessage(warning);
			}
			//a missing or non-numeric rule number, rule 0, or one past the next free warning
			catch (NumberFormatException e) {
				sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e) {
				sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
				e.printStackTrace();
			}
			
			return true;
		}
		return true;

	}

	public void onDisable() {
		instance = null;
		this.getLogger().info("JustRules v1.0.0 has been Disabled");
	}
	
	/**
	 * Instance method returning the static field, so it gives null after onDisable.
	 */
	public Main getInstance() {
		return instance;
	}

}
