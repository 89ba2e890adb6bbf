/*
 * Stand-in for a Minecraft server (no registry serves one). It does the host's part and no more:
 * loads plugins/*.jar of the folder it runs in by their plugin.yml, plays the lines read from
 * standard input (join, quit, perm, chat, commands, inventory clicks, tab completion, stop) and
 * prints what every player and the console receives, one line each, prefixed with the receiver.
 */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private record Description(File jar, String name, String main, List<String> depends, Map<String, Map<String, Object>> commands) {}
    private record EventListener(Plugin plugin, Listener listener, Method method, EventPriority priority) {}
    private record Task(long due, long period, Runnable task) {}
    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {}

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, ClassLoader> loaders = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> seen = new HashMap<>();
    private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong(Task::due));
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final ConsoleCommandSender console = new Console();
    private int taskIds;
    private boolean running = true;

    public static void main(String[] args) throws Exception {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                String name = record.getLoggerName();
                print(record.getLevel().getName(), (name == null || name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ") + record.getMessage() + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        server.loadPlugins(new File("plugins"));
        server.run(System.in);
    }

    /**
     * Colour codes are stripped; a text with line breaks stays on one line, its lines joined by " | ".
     */
    static synchronized void print(String receiver, String text) {
        OUT.println("[" + receiver + "] " + String.valueOf(text).replaceAll("\u00a7.", "").replace("\n", " | "));
    }

    // ---- plugins ----

    private void loadPlugins(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        Map<String, Description> found = new LinkedHashMap<>();
        for (File jar : jars) {
            try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getJarEntry("plugin.yml"))) {
                Map<String, Object> yml = new Yaml().load(in);
                List<String> depends = new ArrayList<>();
                for (String key : new String[]{"depend", "softdepend"}) if (yml.get(key) instanceof List<?> list) list.forEach(d -> depends.add(String.valueOf(d)));
                @SuppressWarnings("unchecked") Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
                found.put(String.valueOf(yml.get("name")), new Description(jar, String.valueOf(yml.get("name")), String.valueOf(yml.get("main")), depends, cmds));
            } catch (Exception e) {
                Bukkit.getLogger().severe("Could not read plugin.yml of " + jar + ": " + e);
            }
        }
        for (Description description : found.values()) load(description, found);
        for (JavaPlugin plugin : plugins.values()) {
            try {
                plugin.getLogger().info("Enabling " + plugin.getName());
                plugin.onEnable();
            } catch (Throwable t) {
                Bukkit.getLogger().severe("Could not enable " + plugin.getName() + ": " + t);
            }
        }
    }

    /**
     * Dependencies found in the folder are loaded first, and the plugin sees their classes.
     */
    private void load(Description d, Map<String, Description> found) {
        if (plugins.containsKey(d.name())) return;
        List<ClassLoader> dependencyLoaders = new ArrayList<>();
        for (String dependency : d.depends()) {
            // A dependency that is not in the folder is skipped, even one listed under depend,
            // whereas Bukkit refuses to load a plugin whose hard dependency is missing.
            if (!found.containsKey(dependency)) continue;
            load(found.get(dependency), found);
            if (loaders.containsKey(dependency)) dependencyLoaders.add(loaders.get(dependency));
        }
        try {
            ClassLoader loader = new PluginClassLoader(d.jar(), dependencyLoaders);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(d.main()).getDeclaredConstructor().newInstance();
            Map<String, PluginCommand> own = new HashMap<>();
            for (Map.Entry<String, Map<String, Object>> entry : d.commands().entrySet()) {
                Map<String, Object> spec = entry.getValue() == null ? Map.of() : entry.getValue();
                List<String> aliases = new ArrayList<>();
                if (spec.get("aliases") instanceof List<?> list) list.forEach(a -> aliases.add(String.valueOf(a).toLowerCase(Locale.ROOT)));
                PluginCommand command = new PluginCommand(entry.getKey(), (String) spec.get("permission"), plugin);
                own.put(entry.getKey().toLowerCase(Locale.ROOT), command);
                commands.put(entry.getKey().toLowerCase(Locale.ROOT), command);
                for (String alias : aliases) commands.putIfAbsent(alias, command);
            }
            plugin.init(d.name(), new File(d.jar().getParentFile(), d.name()), own);
            plugins.put(d.name(), plugin);
            loaders.put(d.name(), loader);
            plugin.onLoad();
        } catch (Throwable t) {
            Bukkit.getLogger().severe("Could not load " + d.name() + ": " + t);
        }
    }

    /**
     * The server's classes first (a URLClassLoader asks its parent first), then the plugin's own
     * jar, then the plugins it depends on.
     */
    private static final class PluginClassLoader extends URLClassLoader {
        private final List<ClassLoader> dependencies;

        PluginClassLoader(File jar, List<ClassLoader> dependencies) throws Exception {
            super(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            this.dependencies = dependencies;
        }

        @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (ClassLoader dependency : dependencies) {
                    try { return dependency.loadClass(name); } catch (ClassNotFoundException ignored) {}
                }
                throw e;
            }
        }
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            // Only priority is read from @EventHandler, so ignoreCancelled is never consulted and
            // such handlers still receive cancelled events, unlike Bukkit, which skips them.
            listeners.add(new EventListener(plugin, listener, method, handler.priority()));
        }
        listeners.sort(Comparator.comparing(EventListener::priority));
    }

    /**
     * Handlers run from LOWEST to MONITOR, in registration order within a priority; a handler
     * that throws is logged and the rest still run.
     */
    @Override public void callEvent(Event event) {
        for (EventListener l : new ArrayList<>(listeners)) {
            if (!l.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                l.method().invoke(l.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Bukkit.getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + " to " + l.plugin().getName() + ": " + (e.getCause() == null ? e : e.getCause()));
            }
        }
    }

    // ---- scheduler: 20 ticks a second on the main thread ----

    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return scheduleSyncRepeatingTask(plugin, task, delay, -1); }

    @Override public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // Delay and period become wall-clock time at 50 ms a tick rather than being counted in
        // server ticks as in Bukkit.
        tasks.add(new Task(System.currentTimeMillis() + Math.max(0, delay) * 50L, period, task));
        return ++taskIds;
    }

    // ---- the main loop ----

    void run(InputStream in) throws InterruptedException {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {}
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (running) {
            long now = System.currentTimeMillis();
            while (!tasks.isEmpty() && tasks.peek().due() <= now) {
                Task task = tasks.poll();
                // A period of 0 or less runs the task once here, while Bukkit's scheduler runs a
                // period of 0 every tick.
                if (task.period() > 0) tasks.add(new Task(now + task.period() * 50L, task.period(), task.task()));
                try { task.task().run(); } catch (Throwable t) { Bukkit.getLogger().warning("Task failed: " + t); }
            }
            String line = input.poll(tasks.isEmpty() ? 50 : Math.max(1, Math.min(50, tasks.peek().due() - now)), TimeUnit.MILLISECONDS);
            if (line == null || line.isBlank()) continue;
            try { handle(line.stripLeading()); } catch (Throwable t) { print("server", "error: " + t); }
        }
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        for (int i = enabled.size() - 1; i >= 0; i--) {
            try { enabled.get(i).onDisable(); } catch (Throwable t) { Bukkit.getLogger().severe("Could not disable " + enabled.get(i).getName() + ": " + t); }
        }
        print("server", "stopped");
        System.exit(0);
    }

    private void handle(String line) throws Exception {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "stop" -> running = false;
            case "join" -> join(w);
            case "quit" -> quit(online(w[1]));
            case "perm" -> online(w[1]).grant(w[2]);
            case "click" -> {
                StandInPlayer player = online(w[1]);
                if (player.view() == null) print(w[1], "no inventory open");
                else callEvent(new InventoryClickEvent(player.view(), Integer.parseInt(w[2])));
            }
            case "tab" -> tab(online(w[1]), line.substring(line.indexOf('/') + 1));
            default -> {
                if (line.startsWith("/")) { dispatchCommand(console, line.substring(1)); return; }
                int colon = line.indexOf(": ");
                if (colon < 0) { print("server", "unknown input: " + line); return; }
                StandInPlayer player = online(line.substring(0, colon));
                String text = line.substring(colon + 2);
                if (text.startsWith("/")) {
                    PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
                    callEvent(event);
                    if (!event.isCancelled()) dispatchCommand(player, text.substring(1));
                } else {
                    // The chat event is fired on the main thread, not asynchronously as Bukkit
                    // does for a player's chat.
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(players.values()));
                    callEvent(event);
                    // The event's format is ignored and every recipient gets "<name> message",
                    // while the console gets nothing, whereas Bukkit formats with getFormat() and
                    // logs the line.
                    if (!event.isCancelled()) for (Player recipient : event.getRecipients()) recipient.sendMessage("<" + player.getName() + "> " + event.getMessage());
                }
            }
        }
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /**
     * join <name> [op] [ip]: offline-mode UUID of the name, loopback address 127.0.0.1 unless given.
     */
    private void join(String[] w) throws Exception {
        String name = w[1];
        boolean op = w.length > 2 && w[2].equals("op");
        InetAddress address = InetAddress.getByName(w.length > (op ? 3 : 2) ? w[op ? 3 : 2] : "127.0.0.1");
        UUID id = offlineId(name);
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, address, id);
        callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) { print(name, "login refused: " + login.getKickMessage()); return; }
        seen.put(id, name);
        StandInPlayer player = new StandInPlayer(this, name, id, op, new InetSocketAddress(address, 25565));
        players.put(name.toLowerCase(Locale.ROOT), player);
        // Bukkit also fires PlayerLoginEvent between pre-login and join, which this server does
        // not.
        callEvent(new PlayerJoinEvent(player));
    }

    private static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    void quit(StandInPlayer player) {
        if (players.remove(player.getName().toLowerCase(Locale.ROOT)) != null) callEvent(new PlayerQuitEvent(player));
    }

    private void tab(StandInPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        List<String> options = completer == null ? List.of() : completer.onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print(player.getName(), "tab: " + String.join(", ", options));
    }

    // ---- commands ----

    /**
     * Runs a plugin command (or an alias of one) after its permission check; tellraw is the one
     * built-in command.
     */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        // tellraw here takes only an online player's name, not selectors, and the JSON is
        // flattened to legacy text.
        if (label.equals("tellraw") && parts.length > 2) {
            BaseComponent[] components = ComponentSerializer.parse(commandLine.split(" ", 3)[2]);
            online(parts[1]).sendMessage(BaseComponent.toLegacyText(components));
            return true;
        }
        PluginCommand command = commands.get(label);
        CommandExecutor executor = command == null ? null : command.getExecutor() != null ? command.getExecutor() : command.getPlugin() instanceof CommandExecutor e ? e : null;
        if (executor == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        // A permission-message from plugin.yml is ignored here, and this fixed text is sent
        // instead.
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        try {
            // A false result from the executor is ignored here, whereas Bukkit then sends the
            // command's usage from plugin.yml.
            executor.onCommand(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            Bukkit.getLogger().severe("Unhandled exception executing /" + label + " in " + command.getPlugin().getName() + ": " + t);
        }
        return true;
    }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    private static final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("CONSOLE", message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
    }

    // ---- the rest of the server ----

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    /**
     * A name that has joined since start (in any case) gives that player, as a server's user cache
     * does; any other name its offline-mode UUID. A UUID that has not joined has no name.
     */
    @Override public OfflinePlayer getOfflinePlayer(String name) {
        for (Map.Entry<UUID, String> player : seen.entrySet()) if (player.getValue().equalsIgnoreCase(name)) return new Offline(player.getKey(), player.getValue());
        return new Offline(offlineId(name), name);
    }

    @Override public OfflinePlayer getOfflinePlayer(UUID id) { return new Offline(id, seen.get(id)); }

    @Override public Logger getLogger() { return Logger.getLogger("Minecraft"); }
    /**
     * The owner is dropped and the size is not checked, whereas Bukkit requires a multiple of 9
     * for such an inventory.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new ChestInventory(size, title); }

    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new BossBar() {
            @Override public void addPlayer(Player player) { print(player.getName(), "bossbar: " + title); }
            // removeAll does nothing here, and the bar's colour, style and flags are ignored.
            @Override public void removeAll() {}
        };
    }

    /**
     * Shown as its title and the names of its named items with their slots.
     */
    static final class ChestInventory implements Inventory {
        private final ItemStack[] items;
        private final String title;

        ChestInventory(int size, String title) {
            this.items = new ItemStack[size];
            this.title = title;
        }

        @Override public void setItem(int index, ItemStack item) { items[index] = item; }

        @Override public String toString() {
            StringBuilder out = new StringBuilder(title + ":");
            for (int i = 0; i < items.length; i++) {
                String name = items[i] == null ? "" : items[i].getItemMeta().getDisplayName().trim();
                if (!name.isEmpty()) out.append(' ').append(i).append('=').append(name);
            }
            return out.toString();
        }
    }

    /**
     * Public, as plugins may read its title reflectively.
     */
    public static final class View extends InventoryView {
        private final ChestInventory inventory;
        private final HumanEntity player;

        View(ChestInventory inventory, HumanEntity player) {
            this.inventory = inventory;
            this.player = player;
        }

        @Override public Inventory getTopInventory() { return inventory; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public String getTitle() { return inventory.title; }
    }
}
