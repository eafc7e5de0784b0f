// Stand-in for the Paper server (see README.md): loads the plug-ins in <folder>/plugins/, ticks
// 20 times a second and takes typed lines: join, quit, chat, cmd, /<command>, plugin, wait, stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(line -> print("[server] ", line));
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final BanList ipBans = new BanList();
    private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("[to console] ", message); }
        @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    public StandInServer(File folder, PrintStream out) {
        this.pluginsFolder = new File(folder, "plugins");
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."), System.out);
        File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) Arrays.stream(jars).sorted().forEach(server::load);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // The end of input stops the server as "stop" does.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long waitUntil = 0;
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            server.tick();
            for (String line; server.scheduler.getCurrentTick() >= waitUntil && (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    server.stop();
                    System.exit(0);
                } else if (line.startsWith("wait ")) {
                    waitUntil = server.scheduler.getCurrentTick() + Long.parseLong(line.substring(5).trim());
                } else {
                    server.line(line);
                }
            }
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
    }

    /** Loads and enables the plug-in in a jar or classes folder; null when it can't be loaded. */
    public JavaPlugin load(File jarOrFolder) {
        try {
            JavaPlugin plugin = JavaPluginLoader.load(jarOrFolder, this);
            pluginManager.addPlugin(plugin);
            JavaPluginLoader.enable(plugin);
            return plugin;
        } catch (Exception e) {
            print("[server] ", "Could not load " + jarOrFolder + ": " + e);
            return null;
        }
    }

    /** Runs one typed line other than wait and stop. */
    public void line(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join" -> join(words);
                case "quit" -> quit(online(words[1]));
                case "chat" -> {
                    Player player = online(words[1]);
                    String message = line.split(" ", 3)[2];
                    // AsyncPlayerChatEvent runs here on the main thread, inside the tick loop,
                    // whereas Paper fires it off the main thread.
                    if (player != null && !pluginManager.callEvent(new AsyncPlayerChatEvent(player, message)).isCancelled()) {
                        getOnlinePlayers().forEach(p -> p.sendMessage("<" + player.getName() + "> " + message));
                    }
                }
                case "cmd" -> {
                    Player player = online(words[1]);
                    String command = line.split(" ", 3)[2];
                    if (player != null && !pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, command)).isCancelled()) {
                        dispatch(player, command.substring(1));
                    }
                }
                case "plugin" -> pluginManager.addPlugin(placeholder(words[1], words[2], !line.endsWith(" disabled")));
                case "" -> { }
                default -> {
                    if (line.startsWith("/")) dispatch(console, line.substring(1));
                    else print("[server] ", "Unknown line. Lines: join, quit, chat, cmd, /<command>, plugin, wait, stop");
                }
            }
        } catch (IndexOutOfBoundsException e) {
            print("[server] ", "Incomplete line: " + line);
        }
    }

    private void join(String[] words) {
        String name = words[1];
        InetAddress address = literal(words[2]);
        if (address == null) { print("[server] ", words[2] + " is not an IP literal"); return; }
        if (getPlayer(name) != null) { print("[server] ", name + " is already online"); return; }
        // Only the IP ban list is checked, and no pre-login or login event fires before
        // PlayerJoinEvent, so plug-ins cannot refuse a player at those stages as they can on
        // Paper.
        String banned = ipBans.banReason(address.getHostAddress());
        if (banned != null) { print("[refused " + name + "] ", "Your IP is banned: " + banned); return; }
        boolean op = words.length > 3 && words[3].equals("op");
        Player player = new Player(this, name, new InetSocketAddress(address, 0), op,
                new HashSet<>(Arrays.asList(words).subList(op ? 4 : 3, words.length)));
        players.put(name.toLowerCase(), player);
        print("[server] ", name + " joined from " + address.getHostAddress());
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** The player goes offline, then PlayerQuitEvent fires. */
    public void quit(Player player) {
        // The player leaves the online list before PlayerQuitEvent fires, so handlers no longer
        // find it through getPlayer or getOnlinePlayers; on Paper the quitting player is still
        // listed during the event.
        if (player == null || players.remove(player.getName().toLowerCase()) == null) return;
        print("[server] ", player.getName() + " left");
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) print("[server] ", name + " is not online");
        return player;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // A disabled plug-in's command is answered as unknown here, whereas Bukkit's PluginCommand
        // refuses it with an error.
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command: /" + words[0]);
        } else if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("You do not have permission to use /" + words[0] + ".");
        } else {
            try {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                sender.sendMessage("An internal error occurred while running /" + words[0]);
                print("[server] ", "/" + commandLine + " failed: " + e);
            }
        }
    }

    private static Plugin placeholder(String name, String version, boolean enabled) {
        PluginDescriptionFile description = new PluginDescriptionFile(version);
        return new Plugin() {
            @Override public String getName() { return name; }
            @Override public PluginDescriptionFile getDescription() { return description; }
            @Override public boolean isEnabled() { return enabled; }
        };
    }

    /** Advances one tick and runs the tasks due. */
    public void tick() {
        for (Runnable task : scheduler.tick()) {
            try {
                task.run();
            } catch (RuntimeException e) {
                print("[server] ", "A scheduled task failed: " + e);
            }
        }
    }

    /** onDisable for each enabled plug-in, the last loaded first. */
    public void stop() {
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            if (plugins[i] instanceof JavaPlugin plugin) JavaPluginLoader.disable(plugin);
        }
        print("[server] ", "Stopped");
    }

    /** Records what a plug-in's plugin.yml declares: its commands and its permissions' defaults. */
    public void declare(Plugin plugin, Map<String, Map<String, Object>> declaredCommands,
                        Map<String, Map<String, Object>> declaredPermissions) {
        // Only each command's name and permission are read; aliases, usage and permission-message
        // from plugin.yml are ignored, and a later plug-in's command of the same name replaces the
        // earlier one.
        declaredCommands.forEach((name, info) -> commands.put(name.toLowerCase(),
                new PluginCommand(plugin, info == null ? null : (String) info.get("permission"))));
        declaredPermissions.forEach((name, info) ->
                permissionDefaults.put(name, info == null ? "op" : String.valueOf(info.getOrDefault("default", "op"))));
    }

    /** A permission not given at join: its plugin.yml default, and an undeclared one belongs to operators. */
    public boolean permissionDefault(String permission, boolean op) {
        // Only true, false and "not op" are told apart, so Bukkit's other spellings such as notop
        // or !op count as op here.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public PluginCommand getCommand(Plugin plugin, String name) {
        PluginCommand command = commands.get(name.toLowerCase());
        return command != null && command.getPlugin() == plugin ? command : null;
    }

    /** Prints each line of text behind the prefix. */
    public synchronized void print(String prefix, String text) {
        for (String line : text.split("\n", -1)) out.println(prefix + line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** The address that an IPv4 or IPv6 literal names, or null for any other text (never a name lookup). */
    public static InetAddress literal(String text) {
        boolean v4 = text.matches("\\d{1,3}(\\.\\d{1,3}){3}")
                && Arrays.stream(text.split("\\.")).allMatch(octet -> Integer.parseInt(octet) < 256);
        if (!v4 && !text.matches("[0-9a-fA-F.]*:[0-9a-fA-F:.]*")) return null;
        try {
            return InetAddress.getByName(text);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public File getPluginsFolder() { return pluginsFolder; }
    /**
     * Only a case-insensitive exact name matches, whereas Bukkit's getPlayer also falls back to
     * the closest name prefix.
     */
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }
    /**
     * Gives a snapshot copy, whereas Bukkit returns an unmodifiable live view.
     */
    public Collection<Player> getOnlinePlayers() { synchronized (players) { return List.copyOf(players.values()); } }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * The type is ignored, so every ban list type gives the same IP ban list.
     */
    @Override public BanList getBanList(BanList.Type type) { return ipBans; }
}
