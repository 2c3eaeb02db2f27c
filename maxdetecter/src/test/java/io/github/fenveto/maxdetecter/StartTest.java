/*
 * Each test passes console lines to start, which runs the plugin on the test server, and judges
 * the plugin by the text that start returns: whether enabling writes its files, finds a permission
 * provider and registers the cheat listener, and how /nick behaves.
 */
package io.github.fenveto.maxdetecter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.milkbowl.vault.permission.Permission;

import org.junit.Test;

public class StartTest extends ServerTest {

	@Test
	public void enablesWithItsFilesAndListeners() throws Exception {
		String out = start("join Steve", "gamemode Steve creative");
		assertTrue(dataFile("config.yml").exists());
		assertTrue(dataFile("CheatDetecter/MaxConfig.yml").exists());
		assertNotNull(MaxDetecter.permission);
		// The kick comes from switching to creative without the MaxDetector.gm permission, which
		// shows that the cheat listener was registered.
		assertTrue(out, out.contains("Steve was kicked: Hacking"));
		assertFalse(out, out.contains("\tat "));

		// Without a permission plugin, Vault registers no provider.
		server.getServicesManager().register(Permission.class, null);
		// After the null registration the second enabling finds no permission provider, and the
		// creative kick must still happen.
		out = restart("join Alex", "gamemode Alex creative");
		assertTrue(out, out.contains("Alex was kicked: Hacking"));
	}

	@Test
	public void nickChangesTheDisplayName() throws Exception {
		String out = start("join Steve", "chat Steve /nick Stevie", "chat Steve hi", "chat Steve /nick");
		assertTrue(out, out.contains("<Stevie> hi"));
		assertTrue(out, out.contains("[to Steve] /nick <name>"));
	}
}
