/*
 * These tests check the update check that runs at enabling, with AUTO_UPDATE switched on. A local
 * HTTP server answers any path ending in files.rss with an RSS feed whose item title is newest,
 * and any other path with a jar body. A newer title is announced and its jar is saved under
 * plugins/update. The running title downloads nothing. A stopped server gives only a warning, and
 * commands still work afterwards.
 */
package io.github.fenveto.maxdetecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The feed's fixed address is reached through a proxy setting that points at a server in the test. */
public class UpdateTest extends ServerTest {

	private HttpServer feed;
	private String newest = "MaxDetecter 2.0";
	private File jar;

	@Before
	public void serveTheFeed() throws Exception {
		// Port 0 lets the system pick a free port, and that port is read back for the proxy
		// setting.
		feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith("files.rss")
					? "<rss><channel><title>files</title><item><title>" + newest
							+ "</title><link>http://dev.bukkit.org/media/files/MaxDetecter.jar</link></item></channel></rss>"
					: "the new jar").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		feed.start();
		System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
		set("config.yml", "AUTO_UPDATE", true);
		jar = new File(folder.getRoot(), "plugins/update/MaxDetecter.jar");
	}

	@After
	public void stopTheFeed() {
		feed.stop(0);
		// Resetting the proxy port to 1 keeps later tests from reaching this stopped feed.
		System.setProperty("http.proxyPort", "1");
	}

	@Test
	public void aNewerVersionIsToldAndDownloaded() throws Exception {
		String out = start();
		assertTrue(out, out.contains("A newer version is out: MaxDetecter 2.0 http://dev.bukkit.org/media/files/MaxDetecter.jar"));
		assertEquals("the new jar", Files.readString(jar.toPath()));
	}

	@Test
	public void theRunningVersionDownloadsNothing() throws Exception {
		newest = "MaxDetecter 1.0";
		String out = start();
		assertTrue(out, out.contains("MaxDetecter is up to date."));
		assertFalse(jar.exists());
	}

	@Test
	public void anUnreachableFeedIsOnlyAWarning() throws Exception {
		// Stopping the feed before start makes the read fail, and the mxlist answer shows the
		// plugin still enabled and handling commands.
		feed.stop(0);
		String out = start("mxlist");
		assertTrue(out, out.contains("WARNING: [MaxDetecter] Could not read the update feed"));
		assertTrue(out, out.contains("[MaxDetecter] No players are banned!"));
	}
}
