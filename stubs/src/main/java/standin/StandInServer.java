// Stand-in for a Paper server, which no registry here serves. It is no Minecraft server: it loads
// the plugins in plugins/, keeps the commands, permissions and listeners that they register, and
// runs console lines from standard input (see the README). Players join and quit by console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final Runnable STOP = () -> {};

    /** Work for the main thread: console lines and scheduled tasks, in order. */
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final File pluginsFolder = new File("plugins");
    private final List<World> worlds = Stream.of("world", "world_nether", "world_the_end")
        .<World>map(name -> new World() {
            public String getName() { return name; }

            public File getWorldFolder() { return new File(name); }
        }).toList();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new CopyOnWriteArrayList<>();
    /** Players by lower-case name: every player ever known, and those online now. */
    private final Map<String, KnownPlayer> known = new ConcurrentHashMap<>();
    private final Map<String, OnlinePlayer> online = new ConcurrentHashMap<>();
    final Set<String> ops = ConcurrentHashMap.newKeySet();
    final Set<String> whitelist = ConcurrentHashMap.newKeySet();
    private final ConsoleSender console = new ConsoleSender();
    private final CommandMap commandMap = (fallbackPrefix, command) -> {
        // The prefix keeps its case and isn't trimmed here; Bukkit lower-cases and trims it first.
        commands.put(fallbackPrefix + ":" + command.getName().toLowerCase(), command);
        return commands.putIfAbsent(command.getName().toLowerCase(), command) == null;
    };

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        server.loadPlugins();
        server.plugins.forEach(plugin -> server.setEnabled(plugin, true));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line;
                    server.tasks.add(() -> server.handle(command));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            server.tasks.add(STOP);
        });
        reader.setDaemon(true);
        reader.start();
        for (Runnable task; (task = server.tasks.take()) != STOP; ) {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        server.plugins.forEach(plugin -> server.setEnabled(plugin, false));
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private void loadPlugins() {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Plugins load and enable in file-name order here; Paper orders them by their declared
        // dependencies.
        Arrays.sort(jars);
        for (File jar : jars) {
            try (JarFile jarFile = new JarFile(jar)) {
                PluginDescriptionFile description = new PluginDescriptionFile(new InputStreamReader(
                    jarFile.getInputStream(jarFile.getJarEntry("plugin.yml")), StandardCharsets.UTF_8));
                ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
                set(plugin, "file", jar);
                set(plugin, "dataFolder", new File(pluginsFolder, description.getName()));
                set(plugin, "description", description);
                plugins.add(plugin);
            } catch (Exception e) {
                System.out.println("Could not load " + jar.getName() + ": " + e);
            }
        }
    }

    private static void set(JavaPlugin plugin, String name, Object value) throws ReflectiveOperationException {
        Field field = JavaPlugin.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(plugin, value);
    }

    private void setEnabled(JavaPlugin plugin, boolean enabled) {
        try {
            set(plugin, "enabled", enabled);
            if (enabled) plugin.onEnable(); else plugin.onDisable();
            System.out.println((enabled ? "Enabled " : "Disabled ") + plugin.getDescription().getFullName());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs one console line: "join", "quit" and "op" with a name, "tab" with a partial line, a line
     * led by "@name" as that player, or a plain line as the console.
     */
    private void handle(String line) {
        boolean tab = line.startsWith("tab ");
        if (tab) line = line.substring(4);
        CommandSender sender = console;
        if (line.startsWith("@")) {
            int space = line.indexOf(' ');
            sender = online.get(line.substring(1, space).toLowerCase());
            if (sender == null) {
                System.out.println(line.substring(1, space) + " is not online");
                return;
            }
            line = line.substring(space + 1);
        }
        String[] words = line.split(" ", -1);
        if (tab) {
            Command command = words.length > 1 ? find(sender, words[0]) : null;
            if (command != null) {
                System.out.println(String.join(" ", command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length))));
            }
        } else if (sender instanceof Player player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
            callEvent(event);
            if (!event.isCancelled()) dispatchCommand(player, event.getMessage().substring(1));
        } else if (words.length == 2 && Set.of("join", "quit", "op").contains(words[0])) {
            String name = words[1];
            KnownPlayer record = known.computeIfAbsent(name.toLowerCase(), key -> new KnownPlayer(this, name));
            switch (words[0]) {
                case "join" -> join(record.getName());
                case "quit" -> quit(record.getName(), "left the game");
                default -> record.setOp(true);
            }
        } else if (!line.isBlank()) {
            ServerCommandEvent event = new ServerCommandEvent(console, line);
            callEvent(event);
            if (!event.isCancelled()) dispatchCommand(console, event.getCommand());
        }
    }

    private void join(String name) {
        int index = known.size();
        // Unlike Paper, joining and quitting fire no events that listeners could see here.
        online.put(name.toLowerCase(), new OnlinePlayer(this, name,
            new Location(worlds.get(0), 16 * index, 64, -16 * index), new InetSocketAddress("127.0.0.1", 50000 + index)));
        System.out.println(name + " joined the game");
    }

    void quit(String name, String reason) {
        if (online.remove(name.toLowerCase()) != null) System.out.println(name + " " + reason);
    }

    /** The command that the label names when the sender may run it; else tells the sender why not. */
    private Command find(CommandSender sender, String label) {
        Command command = commands.get(label.toLowerCase());
        if (command == null) sender.sendMessage(Component.text("Unknown command " + label));
        else if (!command.testPermissionSilent(sender)) sender.sendMessage(Component.text("You may not run " + label));
        else return command;
        return null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        // The permission is checked before execute for every command here; Bukkit's command map
        // leaves that check to the command itself.
        Command command = find(sender, words[0]);
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void callEvent(Event event) {
        // Handlers run in registration order, and all of them see a cancelled event, here; Bukkit
        // orders handlers by priority and can skip them for a cancelled event.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    PermissionDefault permissionDefault(String name) {
        Permission permission = permissions.get(name);
        return permission == null ? PermissionDefault.OP : permission.getDefault();
    }

    /** Found by reflection, as plugins do on a real server. */
    public CommandMap getCommandMap() { return commandMap; }

    @Override
    public String getName() { return "StandIn"; }

    @Override
    public String getVersion() { return "1.0 (MC: " + getMinecraftVersion() + ")"; }

    @Override
    public String getVersionMessage() { return "This server is running " + getName() + " version " + getVersion(); }

    /**
     * Fixed here; Paper reports the game version it runs.
     */
    @Override
    public String getMinecraftVersion() { return "1.21.4"; }

    @Override
    public File getPluginsFolder() { return pluginsFolder; }

    @Override
    public List<World> getWorlds() { return worlds; }

    /**
     * Always false here, though whitelist entries are kept; a Paper server reports its configured
     * setting.
     */
    @Override
    public boolean hasWhitelist() { return false; }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    /**
     * A snapshot here; Paper returns a live read-only view.
     */
    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    @Override
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : known.get(name.toLowerCase());
    }

    @Override
    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * A second permission with the same name replaces the first here, and names keep their case;
     * Bukkit lower-cases them and throws IllegalArgumentException for a duplicate.
     */
    @Override
    public void addPermission(Permission perm) { permissions.put(perm.getName(), perm); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and a disabled plugin may register, here; Bukkit also
        // takes private handler methods and throws for a disabled plugin.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Queued behind console lines already waiting, and a disabled plugin is not refused, as
        // Bukkit refuses it.
        tasks.add(task);
        return new BukkitTask() {};
    }
}
