/*
 * Feeds console lines to a running server and checks the captured output of the speed, fire-rate,
 * game-mode and chat checks. Settings go in through set() before start(), or between disable and
 * enable, so the plugin reads them when it loads; count() tells how often a message appears.
 */
package io.github.fenveto.maxdetecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class CheatTest extends ServerTest {

	// Each line a few milliseconds after the last, as moves and shots come in play.
	private String spaced(String... lines) throws Exception {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			Thread.sleep(5);
			out.append(run(line));
		}
		return out.toString();
	}

	@Test
	public void speedLimitWithItsAllowances() throws Exception {
		String out = start("join Steve", "move Steve 0 64 0", "move Steve 0.3 64 0", "move Steve 0.65 64 0",
				"move Steve 1.0 64 0 sprint", "move Steve 1.35 64 0", "move Steve 1.7 64 0", "move Steve 2.1 64 0 air",
				"move Steve 2.5 64 0", "move Steve 3.15 64 0 sprint air", "move Steve 8 64 0 fly",
				"perm Steve MaxDetecter.cheat", "move Steve 20 64 0");
		assertTrue(out, out.contains("Steve teleported to 0.61622"));
		// Across moves with sprint, air and fly flags, and a last move made after
		// MaxDetecter.cheat is granted, exactly two set-backs occur, one of them to x 0.61622.
		assertEquals(out, 2, count(out, "teleported"));
	}

	@Test
	public void repeatedSpeedingWarnsThenKicksAndQuitStartsAnew() throws Exception {
		set("CheatDetecter/MaxConfig.yml", "TIMEBETWEENWARN", 0);
		set("CheatDetecter/MaxConfig.yml", "LEVELSKICK", 3);
		start("join Steve", "move Steve 0 64 0");
		// With LEVELSKICK 3 and no warn interval, two speeding moves before the quit and three
		// after it give no warning.
		String out = spaced("move Steve 5 64 0", "move Steve 10 64 0", "quit Steve", "join Steve", "move Steve 15 64 0",
				"move Steve 20 64 0", "move Steve 25 64 0");
		assertFalse(out, out.contains("running to fast"));
		out = spaced("move Steve 30 64 0", "move Steve 35 64 0");
		// The next two moves must give the warning and then the kick.
		assertTrue(out, out.indexOf("running to fast") < out.indexOf("Steve was kicked: Hacking"));
	}

	@Test
	public void speedingWithinWarnTimeDoesNotWarnAndAfterResetTimeStartsAnew() throws Exception {
		String out = start("join Steve", "move Steve 0 64 0", "move Steve 5 64 0", "move Steve 10 64 0",
				"move Steve 15 64 0", "move Steve 20 64 0");
		// At default settings the 5-block moves give four set-backs and no warning.
		assertEquals(out, 4, count(out, "teleported"));
		assertFalse(out, out.contains("running to fast"));
		// Set between the stop, which writes the settings back, and the start.
		server.disable();
		set("CheatDetecter/MaxConfig.yml", "TIMEBETWEENWARN", 0);
		set("CheatDetecter/MaxConfig.yml", "TIMEBETWEENRESET", 0.3);
		server.enable();
		out = run("move Steve 0 64 0") + spaced("move Steve 5 64 0", "move Steve 10 64 0", "move Steve 15 64 0");
		// Waits past the TIMEBETWEENRESET set above; the whole second run may show only one
		// warning.
		Thread.sleep(400);
		out += spaced("move Steve 20 64 0", "move Steve 25 64 0");
		assertEquals(out, 1, count(out, "running to fast"));
	}

	@Test
	public void tooFastShotsAreCancelledThenKicked() throws Exception {
		String out = start("join Steve", "shoot Steve 1", "shoot Steve 1");
		Thread.sleep(20);
		out += run("shoot Steve 0.01", "shoot Steve 1", "shoot Steve 1", "shoot Steve 1", "shoot Steve 1", "shoot Steve 1",
				"join Alex", "perm Alex MaxDetecter.cheat", "shoot Alex 1", "shoot Alex 1");
		// Of Steve's eight shots, one of them with force 0.01, only two fire, with four warnings
		// and a kick; Alex holds MaxDetecter.cheat and fires both of his.
		assertEquals(out, 2, count(out, "Steve shot an arrow"));
		assertEquals(out, 4, count(out, "[to Steve] [MaxDetecter] You are shooting to fast!"));
		assertTrue(out, out.contains("Steve was kicked: Hacking"));
		assertEquals(out, 2, count(out, "Alex shot an arrow"));
	}

	@Test
	public void hackKickKicksThenTempbansAndKeepsTheLevel() throws Exception {
		String out = start("join Steve", "gamemode Steve survival", "perm Steve MaxDetector.gm", "gamemode Steve creative",
				"breakitem Steve", "join Alex", "gamemode Alex creative", "join Alex", "gamemode Alex creative");
		// Steve holds MaxDetector.gm, so his change to creative costs him nothing; Alex rejoins
		// after each of his two kicks.
		assertFalse(out, out.contains("Steve was kicked"));
		assertTrue(out, out.contains("breaked!"));
		assertEquals(out, 2, count(out, "Alex was kicked: Hacking"));
		out = restart("join Alex", "gamemode Alex creative", "join Alex");
		// levels.yml survives the restart, so Alex's third offence tempbans him with the game-mode
		// reason and 29 minutes left, later joins are refused, and the file holds level 3.
		assertTrue(out, out.contains("Alex was kicked: [MaxDetecter] Changed Gamemode to cretive!\n Timeleft: Hour(s): 0, Minute(s): 29"));
		assertTrue(out, out.contains("Alex was kicked: You are banned!"));
		assertTrue(Files.readString(dataFile("CheatDetecter/levels.yml").toPath()).contains(": 3"));

		// mxreset removes Alex's stored level, so his next offence counts as 1 and only kicks.
		out = run("unban Alex", "join Alex", "mxreset Alex", "gamemode Alex creative");
		assertTrue(out, out.contains("[MaxDetecter] Player alert level has been reset!"));
		assertTrue(out, out.contains("[to Alex] [MaxDetecter] Your alert level has been reset by admin!"));
		assertTrue(out, out.contains("Alex was kicked: Hacking"));
	}

	@Test
	public void chatSpamWarnsMutesKicksAndCountsTheAddress() throws Exception {
		set("CheatDetecter/MaxConfig.yml", "COMMONIP", 2);
		String out = start("join Steve", "chat Steve spam", "chat Steve spam", "chat Steve spam", "chat Steve spam",
				"chat Steve spam", "chat Steve spam", "chat Steve spam", "join Steve", "chat Steve spam", "join Bob",
				"chat Bob hello", "join Carl 10.0.0.2", "chat Carl a", "chat Carl b", "chat Carl c", "chat Carl d",
				"chat Carl e", "chat Carl e");
		// With COMMONIP 2, four of Steve's spam lines reach chat, with one warning, a mute and one
		// kick; Bob, joined without an address, is kicked on his first line; both of Carl's e
		// lines, sent from an address of his own, get through.
		assertEquals(out, 4, count(out, "<Steve> spam"));
		assertTrue(out, out.contains("[to Steve] [MaxDetecter] You are spamming to much!"));
		assertTrue(out, out.contains("[to Steve] [MaxDetecter] You are muted!"));
		assertEquals(out, 1, count(out, "[broadcast] [MaxDetecter] Steve kicked for spamming!"));
		assertTrue(out, out.contains("Bob was kicked: You are spamming to much!"));
		assertEquals(out, 2, count(out, "<Carl> e"));
	}
}
