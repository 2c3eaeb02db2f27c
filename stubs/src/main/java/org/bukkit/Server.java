// Stand-in for the Bukkit server (no registry serves it): the host program. It loads one plugin jar,
// keeps its data under plugins/<name>/ in its working folder, registers Vault's permission service and
// enables the plugin; then each line of standard input is a console command or something a player
// does, until "stop" or the end of input, and the plugin is disabled. What players and the console
// would see is printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private static final Set<String> PLAYER_LINES = Set.of("quit", "chat", "move", "shoot", "gamemode", "breakitem", "perm");
	private final File root;
	private final URLClassLoader loader;
	private final PluginDescriptionFile description;
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	// The thread that created the server; as on a real server, players are kicked only from it.
	private final Thread mainThread = Thread.currentThread();
	private final World world = new World();
	private final Map<String, Player> players = new LinkedHashMap<>();
	// The names of the players who have been seen, by UUID, kept across restarts.
	private final File userCacheFile;
	private final YamlConfiguration userCache;
	private PluginManager pluginManager;
	private JavaPlugin plugin;

	private final CommandSender console = new CommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}
	};

	public Server(File root, File pluginJar) throws IOException, ReflectiveOperationException {
		this.root = root;
		Bukkit.setServer(this);
		loader = new URLClassLoader(new URL[] { pluginJar.toURI().toURL() }, Server.class.getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IOException(pluginJar + " has no plugin.yml");
		}
		try (Reader in = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
			description = new PluginDescriptionFile(in);
		}
		servicesManager.register(Permission.class, new Permission() {
		});
		userCacheFile = new File(root, "usercache.yml");
		userCache = YamlConfiguration.loadConfiguration(userCacheFile);
		enable();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: java -jar stubs.jar <plugin jar>");
			return;
		}
		Server server = new Server(new File("."), new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && server.line(line)) {
		}
		server.disable();
	}

	// A new instance of the plugin's main class, as after a restart.
	public void enable() throws ReflectiveOperationException {
		pluginManager = new PluginManager();
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(root, "plugins/" + description.getName()));
		System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
		// Bukkit calls onLoad before onEnable, but this stub never calls onLoad.
		plugin.onEnable();
	}

	public void disable() {
		System.out.println("Disabling " + description.getName());
		plugin.onDisable();
	}

	// Runs one console line; false once it is "stop".
	public boolean line(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			Player player = words.length > 1 ? getPlayer(words[1]) : null;
			if (player == null && PLAYER_LINES.contains(words[0].toLowerCase())) {
				System.out.println("No such player is online: " + line);
				return true;
			}
			switch (words[0].toLowerCase()) {
			case "":
				break;
			case "stop":
				return false;
			case "join":
				join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
				break;
			case "quit":
				leave(player);
				break;
			case "chat":
				chat(player, line.trim().split("\\s+", 3)[2]);
				break;
			case "move":
				List<String> flags = Arrays.asList(words).subList(5, words.length);
				player.setMove(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
						Double.parseDouble(words[4])), !flags.contains("air"), flags.contains("sprint"), flags.contains("fly"));
				pluginManager.callEvent(new PlayerMoveEvent(player));
				break;
			case "shoot":
				EntityShootBowEvent shot = pluginManager.callEvent(new EntityShootBowEvent(player, Float.parseFloat(words[2])));
				System.out.println(player.getName() + (shot.isCancelled() ? "'s shot was cancelled" : " shot an arrow"));
				break;
			case "gamemode":
				System.out.println(player.getName() + " sets game mode " + words[2]);
				pluginManager.callEvent(new PlayerGameModeChangeEvent(player, GameMode.valueOf(words[2].toUpperCase())));
				break;
			case "breakitem":
				pluginManager.callEvent(new PlayerItemBreakEvent(player));
				break;
			case "perm":
				player.addPermission(words[2]);
				break;
			default:
				dispatch(console, line.trim());
			}
			scheduler.runTasks();
		} catch (RuntimeException e) {
			System.out.println("Could not run \"" + line + "\": " + e);
		}
		return true;
	}

	private void join(String name, String address) {
		Player player = new Player(name, getOfflinePlayer(name).getUniqueId(), new InetSocketAddress(address, 25565),
				new Location(world, 0, 64, 0));
		players.put(name.toLowerCase(), player);
		userCache.set(player.getUniqueId().toString(), name);
		try {
			userCache.save(userCacheFile);
		} catch (IOException e) {
			System.out.println("Could not save " + userCacheFile + ": " + e);
		}
		System.out.println(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void leave(Player player) {
		players.remove(player.getName().toLowerCase());
		player.setOnline(false);
		System.out.println(player.getName() + " left the game");
		pluginManager.callEvent(new PlayerQuitEvent(player));
	}

	// Text that begins with / is a command; other text is said in chat unless a listener cancels it.
	private void chat(Player player, String text) {
		// A slash command goes straight to onCommand, without the PlayerCommandPreprocessEvent
		// that Bukkit calls first.
		if (text.startsWith("/")) {
			dispatch(player, text.substring(1));
			return;
		}
		// As on a real server, chat events are called off the main thread.
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
		Thread chatThread = new Thread(() -> pluginManager.callEvent(event));
		chatThread.start();
		try {
			chatThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (!event.isCancelled()) {
			// The text is printed as typed, so unlike on Bukkit, a listener's changes to the
			// event's message or format are not shown.
			System.out.println("<" + player.getDisplayName() + "> " + text);
		}
	}

	private void dispatch(CommandSender sender, String text) {
		String[] words = text.split("\\s+");
		String label = words[0];
		ConfigurationSection command = description.getCommands().getConfigurationSection(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + label);
			return;
		}
		String usage = command.getString("usage");
		try {
			if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label,
					Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(usage.replace("<command>", label));
			}
		} catch (RuntimeException e) {
			System.out.println("An internal error occurred while performing /" + label);
			e.printStackTrace(System.out);
		}
	}

	public void kick(Player player, String message) {
		if (Thread.currentThread() != mainThread) {
			throw new IllegalStateException("Asynchronous player kick!");
		}
		if (!player.isOnline()) {
			return;
		}
		System.out.println(player.getName() + " was kicked: " + message);
		// Unlike on Bukkit, the player leaves even if a listener cancels this PlayerKickEvent.
		pluginManager.callEvent(new PlayerKickEvent(player));
		leave(player);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/**
	 * Only a whole name matches here, in any letter case. Bukkit's getPlayer also accepts the
	 * start of an online player's name.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Player getPlayer(UUID uuid) {
		for (Player player : players.values()) {
			if (player.getUniqueId().equals(uuid)) {
				return player;
			}
		}
		return null;
	}

	// Offline-mode UUIDs come from the name, so a player keeps his UUID across restarts.
	public OfflinePlayer getOfflinePlayer(String name) {
		Player online = getPlayer(name);
		return online != null ? online
				: new OfflinePlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
	}

	public OfflinePlayer getOfflinePlayer(UUID uuid) {
		Player online = getPlayer(uuid);
		return online != null ? online : new OfflinePlayer(userCache.getString(uuid.toString()), uuid);
	}

	/**
	 * Bukkit's broadcastMessage sends the message to online players and returns how many received
	 * it, but this stub only prints it.
	 */
	public void broadcastMessage(String message) {
		System.out.println("[broadcast] " + message);
	}

	// Where a server installs downloaded plugin jars at its next start.
	public File getUpdateFolderFile() {
		// Bukkit takes this folder's name from its settings, but here the name is fixed.
		return new File(root, "plugins/update");
	}
}
