/*
 * Checks the moderation commands end to end: bans and tempbans that persist through a restart and
 * expire, kicks, mutes, and the usage reply when a command names a player who is not online.
 */
package io.github.fenveto.maxdetecter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class PunishmentTest extends ServerTest {

	@Test
	public void banKeepsAPlayerOutUntilUnbanned() throws Exception {
		String out = start("join Steve", "ban Steve cheating", "join Steve");
		// onCommand adds a space after each reason word, so the shown and stored reason is
		// 'cheating '.
		assertTrue(out, out.contains("Steve was kicked: cheating \n Timeleft: permanent!"));
		assertTrue(out, out.contains("[broadcast] Steve got kicked because: cheating"));
		assertTrue(Files.readString(dataFile("banlist.yml").toPath()).contains("reason: 'cheating '"));
		assertTrue(out, out.lastIndexOf("Steve was kicked: You are banned!") > out.lastIndexOf("Steve joined"));

		out = restart("mxlist", "unban Steve", "mxlist", "join Steve", "ban Nobody", "tempban Nobody 5", "kick Nobody",
				"mute Nobody", "tempmute Nobody 1", "unmute Nobody", "mxreset Nobody");
		assertTrue(out, out.contains("Steve Permanent!"));
		assertTrue(out, out.contains("[MaxDetecter] No players are banned!"));
		assertFalse(out, out.contains("Steve was kicked"));
		assertFalse(out, out.contains("An internal error"));
		assertTrue(out, out.contains("/mxreset <player>"));
	}

	@Test
	public void tempbansKeepTheirOwnEndAndEnd() throws Exception {
		String out = start("join Admin", "join Steve", "join Alex", "chat Admin /tempban Steve 60", "tempban Alex 10 spam");
		// With no reason words, the tempban kick message starts right at the time left.
		assertTrue(out, out.contains("Steve was kicked: \n Timeleft: Hour(s): 0, Minute(s): 59"));
		out = restart("mxlist", "join Alex");
		assertTrue(out, out.contains("Steve 0:59:5"));
		assertTrue(out, out.contains("Alex 0:9:5"));
		assertTrue(out, out.contains("Alex was kicked: You are banned!"));

		// 0.02 minutes is 1200 ms, so after 1500 ms Admin's tempban has run out and he is neither
		// refused nor listed.
		run("chat Admin /tempban Admin 0.02", "join Admin");
		Thread.sleep(1500);
		out = run("join Admin", "mxlist");
		assertFalse(out, out.contains("Admin was kicked"));
		assertFalse(out, out.contains("Admin 0:"));
	}

	@Test
	public void kickMuteAndUnmute() throws Exception {
		String out = start("join Admin", "join Steve", "kick Steve bye", "join Steve", "mute Steve",
				"chat Steve hi", "unmute Steve", "chat Steve hello", "unmute Steve", "chat Admin /tempmute Steve 1.5",
				"tempmute Steve 1", "chat Steve again");
		assertTrue(out, out.contains("Steve was kicked: You have been kicked by admin!\nbye "));
		assertTrue(out, out.contains("[to Steve] [MaxDetecter] You are muted!"));
		assertFalse(out, out.contains("<Steve> hi"));
		assertTrue(out, out.contains("[MaxDetecter] Player has been unmuted!\n<Steve> hello\n[MaxDetecter] Player is not muted!"));
		assertTrue(out, out.contains("[to Admin] /tempmute <player> <minutes> [reason]"));
		assertFalse(out, out.contains("<Steve> again"));
	}
}
