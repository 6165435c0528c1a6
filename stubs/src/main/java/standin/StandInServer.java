// Stand-in for the Bukkit API of a Spigot server, written for this project: not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * A plain server with no world, network or game: it loads plug-ins, runs their commands, join events
 * and tasks, and prints what players and the console receive. It serves as server, plugin manager and
 * scheduler; main() reads console lines from standard input.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final Logger LOG = Logger.getLogger("Server");
    private static final long TICK_MILLIS = 50;

    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<Command, JavaPlugin> owners = new HashMap<>();
    private final List<Consumer<PlayerJoinEvent>> joinHandlers = new CopyOnWriteArrayList<>();
    /** Every player that joined, by name; those who quit stay, offline. */
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private volatile Thread mainThread;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(task -> mainThread = daemon(task, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(task -> daemon(task, "Async task"));
    public final Console console = new Console();

    /** Plug-ins get their data folders in pluginsFolder. */
    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("plugins"));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Loads the plug-in whose plugin.yml the loader holds, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(pluginsFolder, name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
        if (declared != null) {
            declared.forEach((label, properties) -> {
                Object usage = properties == null ? null : properties.get("usage");
                Command command = new Command(label, usage == null ? "/" + label : usage.toString());
                commands.put(label.toLowerCase(Locale.ROOT), command);
                owners.put(command, plugin);
            });
        }
        plugins.add(plugin);
        onMainThread(() -> plugin.setEnabled(true));
        return plugin;
    }

    /**
     * One console line: "join <name> <world> <x> <y> <z> [op] [permission ...]", "quit <name>",
     * "console <command> [args...]" or "<name> <command> [args...]".
     */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        String rest = line.trim().substring(words[0].length()).trim();
        if (words[0].equals("join")) {
            boolean op = words.length > 6 && words[6].equals("op");
            StandInPlayer player = new StandInPlayer(words[1], new Location(() -> words[2], Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5])), op, Arrays.asList(words).subList(op ? 7 : 6, words.length));
            onMainThread(() -> {
                synchronized (players) {
                    players.put(player.getName(), player);
                }
                PlayerJoinEvent event = new PlayerJoinEvent(player);
                joinHandlers.forEach(handler -> handler.accept(event));
            });
        } else if (words[0].equals("quit")) {
            // Quitting only marks the player offline. No PlayerQuitEvent is fired, whereas on a
            // Spigot server listeners would receive one.
            onMainThread(() -> player(words[1]).online = false);
        } else if (words[0].equals("console")) {
            dispatch(console, rest);
        } else if (!words[0].isEmpty()) {
            StandInPlayer player = player(words[0]);
            if (player == null || !player.isOnline()) {
                System.out.println("No player " + words[0] + " is online");
            } else {
                dispatch(player, rest);
            }
        }
    }

    /** The last player of that name that joined, online or not. */
    public StandInPlayer player(String name) {
        synchronized (players) {
            return players.get(name);
        }
    }

    /** Disables the plug-ins and ends the scheduler, once. */
    public void stop() {
        if (main.isShutdown()) {
            return;
        }
        onMainThread(() -> plugins.forEach(plugin -> plugin.setEnabled(false)));
        main.shutdownNow();
        async.shutdownNow();
    }

    /** Runs a plug-in command; when it returns false, the sender gets the command's usage. */
    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" +");
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        Command command = commands.get(label.toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        onMainThread(() -> {
            if (command == null) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            } else if (!owners.get(command).onCommand(sender, command, label, args)) {
                for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(usage);
                }
            }
        });
    }

    /** Runs the action on the main thread and waits for it. */
    private void onMainThread(Runnable action) {
        if (Thread.currentThread() == mainThread) {
            action.run();
            return;
        }
        try {
            main.submit(action).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    static void deliver(String name, List<String> inbox, String text) {
        inbox.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return players.values().stream().filter(StandInPlayer::isOnline).collect(Collectors.toList());
        }
    }

    @Override
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Collection<? extends Player> online = getOnlinePlayers();
        for (Player player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return online.stream().filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .min(Comparator.comparingInt(player -> player.getName().length())).orElse(null);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Spigot-like, or the system property server.version where it is set. */
    @Override
    public String getVersion() {
        // Unless the server.version property is set, this returns a fixed string. A real server
        // reports its own build.
        return System.getProperty("server.version", "git-Spigot-standin (MC: 1.20.4)");
    }

    @Override
    public String getName() {
        return "Spigot stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        // This is always false. A Spigot server returns the online-mode setting from its
        // configuration.
        return false;
    }

    /** Calls each @EventHandler method that takes a PlayerJoinEvent when a player joins. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only @EventHandler methods that take a PlayerJoinEvent are registered, and both priority
        // and ignoreCancelled are ignored. A Spigot server registers handlers for every event
        // type, orders them by priority, and also finds non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(PlayerJoinEvent.class)) {
                joinHandlers.add(event -> {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        LOG.log(Level.SEVERE, "Could not pass PlayerJoinEvent to " + plugin.getDescription().getName(), e);
                    }
                });
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(false, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(true, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(true, task, delay, period);
    }

    /**
     * The main thread counts the ticks, so a task starts only once the command or event before it is done;
     * an async task is then handed to another thread. A task that throws is logged, and a repeating one goes on.
     */
    private BukkitTask schedule(boolean offMainThread, Runnable task, long delay, long period) {
        Runnable guarded = () -> {
            try {
                task.run();
            } catch (Throwable e) {
                LOG.log(Level.WARNING, "A task threw an exception", e);
            }
        };
        Runnable tick = offMainThread ? () -> async.execute(guarded) : guarded;
        long start = Math.max(1, delay) * TICK_MILLIS;
        Future<?> future = period > 0
                ? main.scheduleAtFixedRate(tick, start, period * TICK_MILLIS, TimeUnit.MILLISECONDS)
                : main.schedule(tick, start, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    /** The console: an op with every permission, printing and keeping what it receives. */
    public static class Console implements ConsoleCommandSender {
        public final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public void sendMessage(String message) {
            deliver(getName(), received, message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}
