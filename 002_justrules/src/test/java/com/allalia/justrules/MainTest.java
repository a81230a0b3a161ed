/*
 * Checks the JustRules 1.0.0 plugin the same way: a fresh server per test, command lines fed
 * through run, and the saved config.yml reread from disk by saved. The expected replies differ
 * from 1.0.1's in three ways: the list headline is plain, a bare justrules is silent, and a player
 * gets no reply at all for a moderator command.
 */
package com.allalia.justrules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

//JustRules 1.0.0 as the stand-in server loads it, with Alex online and not op
class MainTest {
	@TempDir
	File folder;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void start() throws Exception {
		// UTF-8 output keeps the section sign intact for the decoding in run; Alex is the only
		// player online.
		server = new Server(folder, getClass().getClassLoader(), new PrintStream(out, true, StandardCharsets.UTF_8), "Alex");
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	//Runs the lines and returns the replies
	private List<String> run(String... lines) {
		// Clearing first keeps earlier output, including any from enabling, out of the result.
		out.reset();
		for (String line : lines) {
			server.dispatch(line);
		}
		return out.toString(StandardCharsets.UTF_8).lines().toList();
	}

	private Object saved(String key) throws IOException {
		// The file sits at folder/plugins/ plus the plugin name from plugin.yml, where init places
		// the data folder.
		Map<String, Object> config = new Yaml().load(Files.readString(folder.toPath().resolve("plugins/JustRules/config.yml")));
		return config.get(key);
	}

	@Test
	void enablingWritesConfig() throws IOException {
		// Enabling alone writes empty rules and warnings lists to the file.
		assertEquals(List.of(), saved("rules"));
		assertEquals(List.of(), saved("warnings"));
	}

	@Test
	void rulesListsNumberedRulesToAnyone() {
		run("justrules add Be &akind", "justrules add No griefing");
		// The headline has no colour code here, while the rule's &a still becomes §a.
		assertEquals(List.of("Rules List:", "1: Be §akind", "2: No griefing"), run("rules"));
		assertEquals(List.of("[Alex] Rules List:", "[Alex] 1: Be §akind", "[Alex] 2: No griefing"), run("Alex: /rules"));
	}

	@Test
	void addAppendsRule() throws IOException {
		run("justrules add First");
		assertEquals(List.of("§aSuccessfully added Be kind to all§r§a to the rules."), run("justrules add Be kind to all"));
		assertEquals(List.of("First", "Be kind to all"), saved("rules"));
		// A bare justrules prints nothing, and lines() turns the empty buffer into an empty list.
		assertEquals(List.of(), run("justrules"));
	}

	@Test
	void removeRemovesByNumber() throws IOException {
		run("justrules add One", "justrules add Two");
		assertEquals(List.of("§aSuccessfully removed rule One from the rules."), run("justrules remove 1"));
		assertEquals(List.of("Two"), saved("rules"));
		assertEquals(List.of("§cError: Invalid rule number!"), run("justrules remove x"));
		// Numbers count from 1; x and 2, which is past the one remaining rule, are both refused
		// without touching the file.
		assertEquals(List.of("§cError: Invalid rule number!"), run("justrules remove 2"));
		assertEquals(List.of("Two"), saved("rules"));
	}

	@Test
	void modifyReplacesByNumber() throws IOException {
		run("justrules add One", "justrules add Two");
		assertEquals(List.of("§aSuccessfully modified line 2 to Be nice."), run("justrules modify 2 Be nice"));
		assertEquals(List.of("One", "Be nice"), saved("rules"));
		assertEquals(List.of("§cError: Invalid rule number!"), run("justrules modify 3 Be nice"));
	}

	@Test
	void warnSendsRuleWarningOrDefault() {
		run("justrules setwarning 1 &cBe kind!");
		assertEquals(List.of("[Alex] §cBe kind!", "§aAlex has been warned for breaking rule 1!"), run("justrules warn Alex 1"));
		// With no warning set for rule 2, the red default goes to Alex and the console is told so
		// in yellow.
		assertEquals(List.of("[Alex] §cYou have been warned for breaking rule 2!",
				"§eWarning: No warning set for rule 2. Sent the default warning instead.",
				"§aAlex has been warned for breaking rule 2!"), run("justrules warn Alex 2"));
	}

	@Test
	void warnReportsUnknownPlayerBadNumberAndIgnoresPlayers() {
		run("justrules setwarning 1 Be kind");
		assertEquals(List.of("§cError: Unknown player (Bob)"), run("justrules warn Bob 1"));
		// Bob is reported before the rule is looked at, even for rule 2, which has no warning.
		assertEquals(List.of("§cError: Unknown player (Bob)"), run("justrules warn Bob 2"));
		assertEquals(List.of("§cError: Incorrect rule number (x)"), run("justrules warn Alex x"));
		assertEquals(List.of("§cError: Invalid rule number!"), run("justrules warn Alex"));
		//1.0.0 checks the moderator permission before the command, so a player gets no reply
		assertEquals(List.of(), run("Alex: /justrules warn Alex 1"));
	}

	@Test
	void setwarningReplacesAndAppends() throws IOException {
		run("justrules setwarning 1 Old");
		assertEquals(List.of("§aSuccessfully changed rule 1's warning to:", "§cNo spam"), run("justrules setwarning 1 &cNo spam"));
		run("justrules setwarning 2 Be kind");
		assertEquals(List.of("§cError: Invalid rule number!"), run("justrules setwarning x Hi"));
		// Two warnings exist after the append at 2, so 4 is past the end, and x is not a number at
		// all.
		assertEquals(List.of("§cError: Invalid rule number!"), run("justrules setwarning 4 Hi"));
		assertEquals(List.of("&cNo spam", "Be kind"), saved("warnings"));
	}
}
