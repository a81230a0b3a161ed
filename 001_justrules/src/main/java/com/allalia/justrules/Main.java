/*
 * Runs a rules plugin for a Bukkit server: it keeps a numbered rule list, a list headline and a
 * per-rule warnings list in the plugin config, and lets players read the rules and staff edit them
 * or warn players through chat commands. On enable it stores the live instance, writes the default
 * config if none exists and saves a separate data.yml. On disable it clears that instance. Every
 * edit in onCommand reads a list from config, changes it in memory, writes it back with set and
 * then calls saveConfig, so the file on disk follows each change. Rule numbers typed by users are
 * 1-based and become 0-based list indexes by subtracting one.
 */
package com.allalia.justrules;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{

	/**
	 * Static handle to the running plugin, set in onEnable and cleared in onDisable, so it is null
	 * outside that window.
	 */
	public static Main instance;
	/**
	 * A relative path, so data.yml is resolved against the server process's working directory
	 * rather than the plugin's data folder.
	 */
	private File dataFile = new File("data.yml");
	/**
	 * Loaded when the plugin object is constructed, before onEnable runs.
	 */
	private YamlConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);
	
	//Enable the Plugin and create files if need be
	public void onEnable(){
		instance = this;
		// copyDefaults lets values from the bundled config fill keys missing from the user's file,
		// and saveDefaultConfig writes the bundled file only when none exists yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		this.getLogger().info("JustRules v1.0.1 has been Enabled");
		dataConfig.options().copyDefaults(true);
		// Writes data.yml at once, so the file exists after the first enable.
		saveData();
	}
	
	//Save data to file
	public void saveData(){
		try {
			// Failures are only printed, so callers get no signal that the save failed.
			this.dataConfig.save(this.dataFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses a branch from the label and args[0]. Every return statement gives true, so the
	 * server never prints the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		//Listen for commands
		    if(label.equalsIgnoreCase("rules") && sender.hasPermission("justrules.rules")){
		    	
		    	//Set up variables
		    	int times = 1;
		    	// Rules are shown counting from 1, so rule n here is index n-1 in the subcommands
		    	// below.
		    	List<String> rules = getConfig().getStringList("rules");
		    	String headline = getConfig().getString("list-headline");
		    	
		    	//Display rules
		    	sender.sendMessage(ChatColor.translateAlternateColorCodes('&', headline));
		    	
		    	for(String s: rules){
		    		s = ChatColor.translateAlternateColorCodes('&', s);
		    		// With rules [A, B] this prints "1: A" then "2: B" under the headline. The
		    		// branch does not return; the label tests below fail, so it ends at the final
		    		// return.
		    		sender.sendMessage(times + ": " + s);
		    		++times;
		    	}
		    	
		    }
		
		    //The subcommands below all need at least one argument
		    if(label.equalsIgnoreCase("justrules") && args.length == 0){
		    	// Must come before the branches below, which read args[0] as soon as the label
		    	// matches. A /rules call never reads args[0], because the label test
		    	// short-circuits first.
		    	return true;
		    }
		
		    //Add a rule
		    if(label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("add") && sender.hasPermission("justrules.admin") && args.length >= 2){
		    	
		    	//Set up the variables
		    	List<String> rules = getConfig().getStringList("rules");
		    	// Joins every argument after "add" with single spaces, so "/justrules add No
		    	// &cgriefing" gives "No &cgriefing". The raw text with its & codes is what gets
		    	// stored.
		    	String newRuleString = "";
		    	
		    	//Set up new Rule to insert in current list
		    	for(int x = 1; x < args.length; x++){
		        	if(x > 1){
		        		newRuleString += " " + args[x];
		        	}
		        	else{
		        		newRuleString += args[x];
		        	}
		        }
		    	
		    	//Insert new Rule and save rules
		    	rules.add(newRuleString);
		    	getConfig().set("rules", rules);
		    	saveConfig();
		    	
		    	// Colour codes are translated only for the reply, not in the saved rule.
		    	newRuleString = ChatColor.translateAlternateColorCodes('&', newRuleString);
		    	sender.sendMessage(ChatColor.GREEN + "Successfully added " + newRuleString + ChatColor.RESET + ChatColor.GREEN +  " to the rules.");
		    	
		    	return true;
		    }
		    
		    //Remove a rule
		    if(label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("remove") && sender.hasPermission("justrules.admin")){
		    	
		    	//Set up variables
		    	List<String> rules = getConfig().getStringList("rules");
		    	
		    	//Try removing the rule
		    	try{
		    	// Integer.valueOf(...) - 1 unboxes to an int, so both get and remove use the index
		    	// overloads: "/justrules remove 2" removes index 1, the second rule. A missing
		    	// number throws ArrayIndexOutOfBoundsException, which the
		    	// IndexOutOfBoundsException catch also handles.
		    	String ruleRemoved = rules.get(Integer.valueOf(args[1]) - 1);
		    	rules.remove(Integer.valueOf(args[1]) - 1);
		    	getConfig().set("rules", rules);
		    	saveConfig();
		    	
		    	ruleRemoved = ChatColor.translateAlternateColorCodes('&', ruleRemoved);
		    	sender.sendMessage(ChatColor.GREEN + "Successfully removed rule " + ruleRemoved + " from the rules.");
		    	}
		    	
		    	//Rule removal failed	
		    	catch(NumberFormatException e){
		    		sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
		    		e.printStackTrace();
		    	}
		    	catch(IndexOutOfBoundsException e){
		    		sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
		    		e.printStackTrace();
		    	}
		    }
		    else if(label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("modify") && sender.hasPermission("justrules.admin")){
		    	
		    	//Modify a rule
		    	List<String> rules = getConfig().getStringList("rules");
		    	
		    	//Try to modify a rule
		    	try{
		    		String newRuleString = "";
		    		// Text starts at args[2], after the subcommand and the number. With only a
		    		// number given, the rule becomes an empty string.
		    		for(int x = 2; x < args.length; x++){
		        	if(x > 2){
		        		newRuleString += " " + args[x];
		        	}
		        	else{
		        		newRuleString += args[x];
		        	}
		        }
		    	
		    	// set only replaces an existing index, so modify cannot append a rule. A number
		    	// past the end lands in the catch below.
		    	rules.set(Integer.valueOf(args[1]) - 1, newRuleString);
		    	getConfig().set("rules", rules);
		    	saveConfig();
		    	
		    	sender.sendMessage(ChatColor.GREEN + "Successfully modified line " + ChatColor.translateAlternateColorCodes('&', args[1]) + " to " + ChatColor.translateAlternateColorCodes('&', newRuleString) + ".");
		    	return true;
		    	}
		    	//Re-modify failed
		    	catch(NumberFormatException e){
		    		sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
		    		e.printStackTrace();
		    	}
		    	catch(IndexOutOfBoundsException e){
		    		sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
		    		e.printStackTrace();
		    	}
		    }
		    else if(label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("warn")){
		    	//Warn a player		    	
		    	if(sender.hasPermission("justrules.moderator") || sender.isOp()){		    	
		    	
		    		//Try warning player
		    		try{		    			    		
		    			// Warning n is the message for breaking rule n, kept at the same 0-based
		    			// index as the rule.
		    			List<String> warnings = getConfig().getStringList("warnings");		    		
		    		
		    			// A missing player or number throws ArrayIndexOutOfBoundsException here,
		    			// because args[2] is read first. The outer IndexOutOfBoundsException catch
		    			// handles it.
		    			Integer ruleBroken = Integer.valueOf(args[2]);
		    			ruleBroken = ruleBroken - 1;
		    		
		    			try{
		    				// Rule 0, a negative number, or a number past the end of the warnings
		    				// list fails here and falls back to the default message.
		    				String warning = warnings.get(ruleBroken);
		    			
		    				// getPlayer gives null for a player who is not online, so sendMessage
		    				// then throws NullPointerException, which the outer handler catches.
		    				Player offender = getServer().getPlayer(args[1]);
		    			
		    				offender.sendMessage(ChatColor.translateAlternateColorCodes('&', warning));
		    			}
		    			//If incorrect rule number is inserted
		    			catch(IndexOutOfBoundsException e){
		    				// Looked up again because the first lookup is out of scope. A null
		    				// here also reaches the outer NullPointerException handler.
		    				Player offender = getServer().getPlayer(args[1]);
		    				offender.sendMessage(ChatColor.RED + "You have been warned for breaking rule " + args[2] + "!");
		    				sender.sendMessage(ChatColor.YELLOW + "Warning: No warning set for rule " + args[2] + ". Sent the default warning instead.");
		    			}
			    
		    			// Reached after either the stored warning or the default one was sent.
		    			sender.sendMessage(ChatColor.GREEN + args[1] + " has been warned for breaking rule " + args[2] + "!");
		    		}
		    		//Unknown player to warn
		    		catch(NullPointerException e){
		    			sender.sendMessage(ChatColor.RED + "Error: Unknown player (" + args[1] +")");
		    			e.printStackTrace();
		    		}
		    		catch(NumberFormatException e){
		    			sender.sendMessage(ChatColor.RED + "Error: Incorrect rule number (" + args[2] + ")");
		    			e.printStackTrace();
		    		}
		    		//No rule number given
		    		catch(IndexOutOfBoundsException e){
		    			sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
		    			e.printStackTrace();
		    		}
		    	}
		    	else{   		
		    		sender.sendMessage("You do not have access to that command.");		    		
		    	}
		    }
		    
		    //Change the warning message for a rule warning
		    //Format: /justrules setwarning [rule#] [warning]
		    else if(label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("setwarning")){
		    	//Register change
		    	if(!sender.hasPermission("justrules.admin") && !sender.isOp()){
		    		sender.sendMessage("You do not have access to that command.");
		    	}
		    	else{
		    		List<String> warnings = getConfig().getStringList("warnings");
		    		try{
		    		Integer ruleNumber = Integer.valueOf(args[1]);
		    		ruleNumber = ruleNumber - 1;
		    		String warning = "";
		    		
		    		for(int x = 2; x < args.length; x++){
			        	if(x > 2){
			        		warning += " " + args[x];
			        	}
			        	else{
			        		warning += args[x];
			        }
			    }
		    		
		    		try{
		    		// With three stored warnings: rule 2 gives index 1, which set replaces. Rule 4
		    		// gives index 3, so set fails and add(3, ...) appends. Rule 6 gives index 5,
		    		// and add throws too, reaching the outer catch. Because an Integer is not a
		    		// String, this add resolves to add(int, E).
		    		warnings.set(ruleNumber, warning);
		    		}
		    		catch(IndexOutOfBoundsException e){
		    			warnings.add(ruleNumber, warning);
		    		}
		    		getConfig().set("warnings", warnings);
			    	saveConfig();
			    	
			    	warning = ChatColor.translateAlternateColorCodes('&', warning);
			    	sender.sendMessage(ChatColor.GREEN + "Successfully changed rule " + args[1] + "'s warning to:");
			    	sender.sendMessage(warning);
			    	return true;
		    		}
		    		//Missing or non-numeric rule number, rule 0, or one past the next free warning
		    		catch(NumberFormatException e){
		    			sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
		    			e.printStackTrace();
		    		}
		    		catch(IndexOutOfBoundsException e){
		    			sender.sendMessage(ChatColor.RED + "Error: Invalid rule number!");
		    			e.printStackTrace();
		    		}
		    	}
		    }
		    
		    //Change the headline of the rules list
		    else if(label.equalsIgnoreCase("justrules") && args[0].equalsIgnoreCase("setheadline") && sender.hasPermission("justrules.admin")){
		    	//List Headline set
		    	String headline = "";
		    	
		    	// Joins all words after "setheadline". With none given, the headline is saved as
		    	// an empty string.
		    	for(int x = 1; x < args.length; x++){
		    		if(x > 1){
		    			headline += " " + args[x];
		    		}
		    		else{
		    			headline += args[x];
		    		}
		    	}
		    	//Save headline
		    	this.getConfig().set("list-headline", headline);
		    	saveConfig();
		    	
		    	headline = ChatColor.translateAlternateColorCodes('&', headline);
		    	
		    	sender.sendMessage(ChatColor.GREEN + "Successfully set list headline to " + headline);
		    	return true;
		    }
		    
		    // Reached after /rules, after a remove, and after failed modify, warn or setwarning
		    // attempts. Unknown subcommands, an add without text, and add, remove, modify or
		    // setheadline without justrules.admin get no reply.
		    return true;
	}
	
	//Disable the plugin
	public void onDisable(){
		// Code that reads instance after disable sees null rather than the disabled plugin.
		instance = null;
		this.getLogger().info("JustRules v1.0.1 has been Disabled");
	}
	
	/**
	 * An instance method returning the static field, so a caller already needs a Main reference,
	 * and the result is null after onDisable.
	 */
	public Main getInstance(){
		return instance;
	}
	
}
