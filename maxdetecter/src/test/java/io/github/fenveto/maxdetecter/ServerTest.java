package io.github.fenveto.maxdetecter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the built plugin on the stand-in server, in a working folder of its own, and returns what
 * the console and the players are shown.
 */
public abstract class ServerTest {

	static {
		// The update feed's fixed address is reached through this proxy: here, a closed port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Server server;

	protected String start(String... lines) throws Exception {
		return capture(() -> {
			server = new Server(folder.getRoot(), new File("classes"));
			run(lines);
		});
	}

	protected String run(String... lines) throws Exception {
		return capture(() -> {
			for (String line : lines) {
				server.line(line);
			}
		});
	}

	// onDisable, then onEnable on a new instance of the plugin.
	protected String restart(String... lines) throws Exception {
		return capture(() -> {
			server.disable();
			server.enable();
			run(lines);
		});
	}

	protected File dataFile(String path) {
		return new File(folder.getRoot(), "plugins/MaxDetecter/" + path);
	}

	// Sets one key of a settings file of the plugin's data folder before the start.
	protected void set(String file, String key, Object value) throws IOException {
		File target = dataFile(file);
		if (!target.exists()) {
			target.getParentFile().mkdirs();
			Files.copy(getClass().getResourceAsStream("/" + file), target.toPath());
		}
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(target);
		yml.set(key, value);
		yml.save(target);
	}

	protected static int count(String out, String text) {
		return out.split(Pattern.quote(text), -1).length - 1;
	}

	private interface Step {
		void run() throws Exception;
	}

	private static String capture(Step step) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			step.run();
		} finally {
			System.setOut(console);
		}
		console.print(out);
		return out.toString();
	}
}
