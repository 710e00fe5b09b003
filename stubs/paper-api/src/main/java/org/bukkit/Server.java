// Stand-in for a Paper server, the host program: worlds, players, ticks, commands and plugin loading in
// memory, and a console main. It is not Paper; it runs just enough of a server for the plugin's jobs.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/**
 * A concrete class that acts as the whole host, where Bukkit's Server is an interface; worlds,
 * plugins, commands and permission defaults live in these in-memory collections, and main drives
 * tick every 50 ms on a single thread.
 */
public final class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final List<World> worlds = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
    private int currentTick;

    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    /**
     * Builds a new mutable list from every world's players on each call, where Paper returns an
     * unmodifiable view of the online players.
     */
    public List<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<>();
        for (World world : worlds) {
            players.addAll(world.getPlayers());
        }
        return players;
    }

    @Nullable
    public Player getPlayer(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public Player getPlayer(UUID id) {
        for (Player player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Player join(String name, Location location) {
        return new Player(name, location);
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.remove();
    }

    /**
     * Permissions declared in a plugin.yml default to op ("op", "not op", "true" or "false");
     * undeclared ones are held by ops alone.
     */
    public boolean hasPermission(boolean op, String permission) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    @Nullable
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Loads a plugin as Paper does: plugin.yml from the plugin's jar (or class folder), the main
     * class created through the plugin's own class loader, its commands and permissions declared,
     * then onEnable.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(Path file) throws IOException, ReflectiveOperationException {
        // Reads only main, commands and permissions from plugin.yml, and does not check for the
        // name and version that Paper requires there.
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toUri().toURL()}, Server.class.getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IOException("No plugin.yml in " + file);
        }
        Map<String, Object> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }

        JavaPlugin plugin = loader.loadClass((String) description.get("main"))
                .asSubclass(JavaPlugin.class)
                .getDeclaredConstructor()
                .newInstance();
        Map<String, Map<String, Object>> declaredCommands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declaredCommands.forEach((name, settings) -> commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(
                name,
                settings == null ? "" : String.valueOf(settings.getOrDefault("usage", "")),
                plugin)));
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, settings) -> permissionDefaults.put(name,
                settings == null ? "op" : String.valueOf(settings.getOrDefault("default", "op"))));

        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /**
     * One server tick: the tick counter moves on, scheduled tasks run, then every world ticks.
     */
    public void tick() {
        currentTick += 1;
        scheduler.mainThreadHeartbeat(currentTick);
        for (World world : List.copyOf(worlds)) {
            world.tick();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i += 1) {
            tick();
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * Completes the last word of a command line; a line ending in a space completes an empty word.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || parts.length < 2) {
            return Collections.emptyList();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            plugin.setEnabled(false);
        }
    }

    /**
     * {@code java -jar paper-standin.jar <plugin jar>}: one overworld, 20 ticks a second, each
     * console line run as a console command on the tick thread, and {@code stop} (or the end of
     * input) disabling the plugin and exiting.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-standin.jar <plugin jar>");
            System.exit(2);
        }
        Server server = new Server();
        server.createWorld("world");
        server.loadPlugin(Path.of(args[0]));

        Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
        ScheduledExecutorService tickThread = Executors.newSingleThreadScheduledExecutor();
        tickThread.scheduleAtFixedRate(() -> {
            try {
                server.tick();
                for (String line; (line = consoleLines.poll()) != null; ) {
                    if (line.equals("stop")) {
                        server.shutdown();
                        System.exit(0);
                    }
                    if (!line.isEmpty()) {
                        server.dispatchCommand(server.getConsoleSender(), line);
                    }
                }
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Error while ticking the server", e);
            }
        }, 50L, 50L, TimeUnit.MILLISECONDS);

        System.out.println("Done. Type a command (e.g. hostilityinverted status), or stop.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            consoleLines.add(line.trim());
        }
        consoleLines.add("stop");
    }
}
