/*
 * Runs a Bukkit plugin whose one command, /c, lets a player send their block coordinates and world
 * to everyone else online or to one named player, with text, click command, hover text and sound
 * all taken from config.yml. onEnable stores the static instance, starts an asynchronous version
 * check whose result sets the updated flag that onJoin reads, and writes the default config.
 * onCommand picks between permission-node checks and operator checks depending on use-permissions,
 * then applies a per-player cooldown shared by the public and private shares. The cooldown is two
 * concurrent maps, a start timestamp and a repeating timer that clears it. Every outgoing text
 * passes through format, which expands hex colours on 1.16+ servers and translates '&' codes.
 */
package com.zalsano.sharecoordinates;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * The same object is both the plugin and its event listener; onEnable registers it with itself as
 * both arguments.
 */
public class ShareCoordinates extends JavaPlugin implements Listener {

    /**
     * Set in onEnable and read by the static format method, so format must not run before the
     * plugin is enabled.
     */
    private static ShareCoordinates instance;
    /**
     * Written by the asynchronous update check and read by onJoin; it starts false and only
     * becomes true once the fetched version equals this plugin's own.
     */
    boolean updated = false;

    /* Cooldown */
    public ConcurrentHashMap<UUID, Long> CommandCountdown = new ConcurrentHashMap<>();
    /**
     * The first map holds, per player UUID, the millisecond time of their last share, and its
     * presence is what blocks another share; this one holds the repeating task that clears that
     * entry. Both are concurrent maps because the clearing task runs off the main thread.
     */
    public ConcurrentHashMap<Player, BukkitTask> CommandCountdownTask = new ConcurrentHashMap<>();

    /** Get the plugin instance */
    public static ShareCoordinates getInstance() { return instance; }

    /**
     * Order matters here: instance is set first so that format works, and the config defaults are
     * in place before any command can read them.
     */
    @Override
    public void onEnable(){
        // Plugin startup logic
        instance = this;

        // bstats
        int pluginId = 8001;
        new MetricsLite(this, pluginId);

        // Check for updates
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            // Runs on a scheduler worker thread so the network request cannot stall server
            // startup; the console notice is sent from that thread when it finishes.
            try {
                HttpsURLConnection con = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=80632").openConnection();
                String version;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    // Only the first line of the response is used as the published version; an
                    // empty body gives null, which never equals the plugin version and so counts
                    // as a newer release.
                    version = reader.readLine();
                }
                // The comparison ignores case and has no ordering, so any difference from the
                // version in plugin.yml, older or newer, produces the notice.
                if (!this.getDescription().getVersion().equalsIgnoreCase(version)) {
                    Bukkit.getConsoleSender().sendMessage("§b§lShareCoordinates §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/share-coordinates.80632/updates");
                    updated = false;
                } else {
                    updated = true;
                }
            } catch (Exception e) {
                // Any failure, network or parsing, is only logged; updated keeps its previous
                // value.
                getLogger().info("Failed to check the update.");
            }
        });
        Bukkit.getConsoleSender().sendMessage(  ChatColor.AQUA + "ShareCoordinates ON");
        // copyDefaults lets getConfig fall back to the bundled defaults, and saveDefaultConfig
        // writes the bundled config.yml only when no file is present yet.
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
    }
    @Override
    public void onDisable(){
        // Plugin shutdown logic
        Bukkit.getConsoleSender().sendMessage( ChatColor.RED + "ShareCoordinates OFF");
    }

    // Translates '&' color codes; on 1.16+ hex colors matched by the configured pattern become &x&r&r&g&g&b&b
    public static String format(String msg){
        // Hex rewriting only happens when the Minecraft version in the server version string,
        // "(MC: 1.16.5)" say, is 1.16 or later. On older versions only plain '&' codes are translated.
        Matcher version = Pattern.compile("\\(MC: (\\d+)\\.(\\d+)").matcher(Bukkit.getVersion());
        // group(1) and group(2) are the major and minor numbers; "(MC: 1.15.2)" gives 1 and 15 and
        // skips hex handling, while a major above 1 passes whatever the minor is. If the version
        // string has no "(MC: " part, find fails and only '&' codes are translated.
        if( version.find() && (Integer.parseInt(version.group(1)) > 1 || Integer.parseInt(version.group(2)) >= 16) ) {
            // The regex comes from the "pattern" config key and is compiled on every call, so a
            // config reload takes effect at once.
            Pattern pattern = Pattern.compile(getInstance().getConfig().getString("pattern"));
            Matcher matcher = pattern.matcher(msg);

            while (matcher.find()) {
                // Each match is rewritten letter by letter with '#' turned into 'x': a match
                // "#a1b2c3" becomes "&x&a&1&b&2&c&3", the form translateAlternateColorCodes below
                // turns into a hex colour sequence.
                String color = msg.substring(matcher.start(),matcher.end());
                String replace="";
                for(char a : color.replace('#', 'x').toCharArray() )
                    replace+="&"+a ;
                // String.replace changes every copy of that colour code in the message at once, so
                // repeated uses of one colour are handled in a single pass.
                msg=msg.replace(color,replace);
                // The message has just changed length, so the old matcher's positions are stale; a
                // fresh matcher starts again from the beginning of the rewritten text.
                matcher = pattern.matcher(msg);
            }
        }
        // Runs on every server version, turning each '&' plus a code character, including the ones
        // produced above, into the section-sign form the client reads.
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Returns true when the command was handled and false on a cooldown or an argument mix that no
     * branch accepts; with false, Bukkit also shows the usage text registered for /c.
     */
    public boolean onCommand(CommandSender sender, Command cmd,String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("c")) {
            // With use-permissions on, reload needs c.admin and sharing needs c.use; the else
            // branch further down checks operator status for reload and lets every player share.
            if(getConfig().getBoolean("use-permissions")==true) {
                // The reload test runs before the player check, so the console can reload as well.
                if(sender.hasPermission("c.admin") && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                    reloadConfig();
                    sender.sendMessage( ChatColor.GREEN + "Config Reloaded!");
                    return true;
                }

                // Everything below this point needs a Player, because the shared coordinates come
                // from the sender's location.
                if (sender instanceof Player) {
                    Player player = (Player) sender;

                    if (sender.hasPermission("c.use")) {
                        // No arguments means a public share to every other online player.
                        if (args.length == 0) {
                            // A timestamp still in the map means the cooldown timer has not
                            // cleared it yet.
                            if (CommandCountdown.containsKey(player.getUniqueId())) {
                                String s = getConfig().getString("cooldown-message");
                                // Remaining seconds are whole-second start plus cooldown minus
                                // whole-second now; a start of 1,000,500 ms, a cooldown of 10 and
                                // a current time of 1,004,900 ms give 1000 + 10 - 1004 = 6.
                                if (s.contains("%s%")) s = s.replace("%s%", "" + ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds") - (System.currentTimeMillis() / 1000)));
                                player.sendMessage(format(s));
                                // Returning false here also makes Bukkit send the command's usage
                                // text after the cooldown message.
                                return false;
                            }
                            // The timer runs every 20 ticks off the main thread. It removes both
                            // the timestamp and its own entry once the cooldown is over or the
                            // player has left. Only the timestamp's presence blocks another use.
                            // The timestamp is stored first, so the timer's first run finds it.
                            CommandCountdown.put(player.getUniqueId(), System.currentTimeMillis());
                            CommandCountdownTask.put(player, new BukkitRunnable() {
                                @Override
                                public void run() {
                                    if (player.isOnline() == false) {
                                        CommandCountdown.remove(player.getUniqueId());
                                        CommandCountdownTask.remove(player);
                                        this.cancel();
                                        return;
                                    }
                                    // Same arithmetic as the cooldown message; once the
                                    // whole-second clock reaches the start second plus the
                                    // configured cooldown the result is zero or less and the entry
                                    // is cleared. The cooldown value is read on every run, so a
                                    // reload changes running cooldowns too.
                                    long secondsleft = ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds")) - (System.currentTimeMillis() / 1000);
                                    if (secondsleft <= 0) {
                                        CommandCountdown.remove(player.getUniqueId());
                                        CommandCountdownTask.remove(player);
                                        this.cancel();
                                        return;
                                    }
                                }
                            }.runTaskTimerAsynchronously(this, 0, 20));

                            // The placeholders are filled in again for each recipient, because the
                            // click command below also needs that recipient's name.
                            for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                                // Reference comparison excludes the sharer, who gets the
                                // confirmation message at the end instead.
                                if (p != player) {
                                    // Placeholders: %u% is the sharer's name, %x% %y% %z% are the
                                    // sharer's block coordinates, and %w% is the sharer's world
                                    // name.
                                    String s = getConfig().getString("public-message");
                                    if (s.contains("%u%")) {
                                        s = s.replace("%u%",player.getName());
                                    }
                                    if (s.contains("%x%")) {
                                        s = s.replace("%x%","" + player.getLocation().getBlockX());
                                    }
                                    if (s.contains("%y%")) {
                                        s = s.replace("%y%","" + player.getLocation().getBlockY());
                                    }
                                    if (s.contains("%z%")) {
                                        s = s.replace("%z%","" + player.getLocation().getBlockZ());
                                    }
                                    if (s.contains("%w%")) {
                                        s = s.replace("%w%",player.getLocation().getWorld().getName());
                                    }


                                    // An empty player-command-click-message turns off the
                                    // clickable form and the plain text in the else branch is sent
                                    // instead.
                                    if (!"".equals(getConfig().getString("player-command-click-message"))) {
                                        String command = getConfig().getString("player-command-click-message");
                                        // %pc% becomes the receiving player's name and %p% the
                                        // sharer's, so the command run on click can refer to
                                        // either side.
                                        if (command.contains("%pc%")) {
                                            command = command.replace("%pc%", p.getName());
                                        }
                                        if (command.contains("%p%")) {
                                            command = command.replace("%p%", player.getName());
                                        }

                                        // fromLegacyText splits the coloured text into one
                                        // component per formatting run, which is why the hover and
                                        // click events below are set on every element rather than
                                        // once.
                                        BaseComponent[] message = TextComponent
                                                .fromLegacyText(format(getConfig().getString("tag-prefix")) + format(s));
                                        // Hover text is optional; an empty
                                        // player-command-hover-message leaves the components with
                                        // only the click event.
                                        if (!"".equals(getConfig().getString("player-command-hover-message"))) {
                                            for (int i = 0; i < message.length; ++i) {
                                                message[i].setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                                        TextComponent.fromLegacyText(format(getConfig().getString("player-command-hover-message")))));
                                            }
                                        }
                                        // RUN_COMMAND makes the client run the filled-in command
                                        // as the receiving player when they click any part of the
                                        // line.
                                        for (int i = 0; i < message.length; ++i) {
                                            message[i].setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
                                        }
                                        p.spigot().sendMessage(message);
                                    } else {
                                        // The prefix and message are formatted separately, so a
                                        // colour set in the prefix carries into the message only
                                        // if the message sets no colour of its own.
                                        p.sendMessage(format(getConfig().getString("tag-prefix")) + format(s));
                                    }

                                    // The sound name must match a Bukkit Sound constant exactly;
                                    // Sound.valueOf throws on an unknown name, which lands in the
                                    // catch below.
                                    if (getConfig().getBoolean("use-sounds") == true) {
                                        try {
                                            p.playSound(p.getLocation(), Sound.valueOf(getConfig().getString("sound-notification-public")), 1, 1);
                                        } catch (Exception e) {
                                            // The warning about a bad sound name goes to the
                                            // sharer, and only if they are an admin or operator;
                                            // the recipient is not told.
                                            if (player.hasPermission("c.admin") || player.isOp()) {
                                                player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
                                            }
                                        }
                                    }
                                }
                            }

                            // The confirmation is sent even when no other player is online and the
                            // loop above sent nothing.
                            player.sendMessage(format(getConfig().getString("send-public-message")));
                            return true;
                        }

                        // From here on args has at least one element; "help" is tested on args[0]
                        // alone, so extra arguments after it are ignored.
                        if (args[0].equalsIgnoreCase("help")) {

                            sender.sendMessage(" ");
                            sender.sendMessage(format(getConfig().getString("tag-prefix")));
                            sender.sendMessage( "/c | §7Share your coordinates to everyone");
                            sender.sendMessage( "/c [username] | §7Share your coordinates to a single player");
                            // The reload line is listed only for senders who are allowed to use it
                            // in this branch.
                            if (sender.hasPermission("c.admin")) {
                                sender.sendMessage( "/c reload | §7Reload the config");
                            }
                            sender.sendMessage(" ");
                            return true;
                        }
                        // One argument other than "reload" is a private share; "reload" from a
                        // sender without c.admin, or two or more arguments, match nothing here and
                        // reach the final return false.
                        if (args.length == 1 && !args[0].equalsIgnoreCase("reload")) {

                            // The target is looked up before the cooldown is checked, so a missing
                            // name neither reports a cooldown nor starts one.
                            Player p = Bukkit.getServer().getPlayer(args[0]);
                            if (p != null && p.isOnline()) {
                                // Private and public shares use the same map, so either kind of
                                // share blocks both until the timer clears it.
                                if (CommandCountdown.containsKey(player.getUniqueId())) {
                                    String s = getConfig().getString("cooldown-message");
                                    if (s.contains("%s%")) s = s.replace("%s%", "" + ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds") - (System.currentTimeMillis() / 1000)));
                                    player.sendMessage(format(s));
                                    return false;
                                }
                                // Same cooldown start and clearing timer as the public share.
                                CommandCountdown.put(player.getUniqueId(), System.currentTimeMillis());
                                CommandCountdownTask.put(player, new BukkitRunnable() {
                                    @Override
                                    public void run() {
                                        if (player.isOnline() == false) {
                                            CommandCountdown.remove(player.getUniqueId());
                                            CommandCountdownTask.remove(player);
                                            this.cancel();
                                            return;
                                        }
                                        long secondsleft = ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds")) - (System.currentTimeMillis() / 1000);
                                        if (secondsleft <= 0) {
                                            CommandCountdown.remove(player.getUniqueId());
                                            CommandCountdownTask.remove(player);
                                            this.cancel();
                                            return;
                                        }
                                    }
                                }.runTaskTimerAsynchronously(this, 0, 20));

                                // Same placeholders as the public message, filled from the
                                // sharer's location and name.
                                String s = getConfig().getString("private-message");
                                if (s.contains("%u%")) {
                                    s = s.replace("%u%",player.getName());
                                }
                                if (s.contains("%x%")) {
                                    s = s.replace("%x%","" + player.getLocation().getBlockX());
                                }
                                if (s.contains("%y%")) {
                                    s = s.replace("%y%","" + player.getLocation().getBlockY());
                                }
                                if (s.contains("%z%")) {
                                    s = s.replace("%z%","" + player.getLocation().getBlockZ());
                                }
                                if (s.contains("%w%")) {
                                    s = s.replace("%w%",player.getLocation().getWorld().getName());
                                }



                                // %pc% becomes the target's name and %p% the sharer's.
                                if (!"".equals(getConfig().getString("player-command-click-message"))) {
                                    String command = getConfig().getString("player-command-click-message");
                                    if (command.contains("%pc%")) {
                                        command = command.replace("%pc%", p.getName());
                                    }
                                    if (command.contains("%p%")) {
                                        command = command.replace("%p%", player.getName());
                                    }
                                    // As in the public share, hover and click are copied onto each
                                    // legacy-text component.
                                    BaseComponent[] message = TextComponent
                                            .fromLegacyText(format(getConfig().getString("tag-prefix")) + format(s));
                                    if (!"".equals(getConfig().getString("player-command-hover-message"))) {
                                        for (int i = 0; i < message.length; ++i) {
                                            message[i].setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                                    TextComponent.fromLegacyText(format(getConfig().getString("player-command-hover-message")))));
                                        }
                                    }
                                    for (int i = 0; i < message.length; ++i) {
                                        message[i].setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
                                    }
                                    p.spigot().sendMessage(message);
                                } else {
                                    p.sendMessage(format(getConfig().getString("tag-prefix")) + format(s));
                                }


                                // Uses the separate sound-notification-private key, so private and
                                // public shares can sound different.
                                if (getConfig().getBoolean("use-sounds") == true) {
                                    try{
                                        p.playSound(p.getLocation(),  Sound.valueOf(getConfig().getString("sound-notification-private")),1,1);
                                    } catch (Exception e) {
                                        if (player.hasPermission("c.admin") || player.isOp()) {
                                            player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
                                        }
                                    }
                                }

                                // Here %u% is the target's name, unlike the shared message where
                                // %u% is the sharer.
                                String sentP = getConfig().getString("send-private-message");
                                if (sentP.contains("%u%")) {
                                    sentP = sentP.replace("%u%", p.getName());
                                }
                                player.sendMessage(format(sentP));
                                return true;
                            } else {
                                // Reached when no online player matched args[0]; %u% echoes the
                                // name as the sender typed it.
                                String s = getConfig().getString("player-not-found");
                                if(s.contains("%u%")) {
                                    s = s.replace("%u%",args[0]);
                                }
                                player.sendMessage(format(getConfig().getString("tag-prefix")) + format(s));
                                return true;
                            }
                        }

                    } else {
                        // Only the c.use check leads here; a sender who lacks c.use gets this
                        // message for any arguments and the method still returns false.
                        sender.sendMessage(format(getConfig().getString("no-permission")));
                    }
                } else {
                    // Reached by the console or command blocks for anything other than an allowed
                    // reload.
                    sender.sendMessage("§cYou must be a player to use this command.");
                }
            } else {
                // Without permissions, reload is limited to operators and every player may share;
                // the rest mirrors the branch above with isOp in place of the permission nodes.
                if(sender.isOp() && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                    reloadConfig();
                    sender.sendMessage( ChatColor.GREEN + "Config Reloaded!");
                    return true;
                }
                // Same flow as the permission branch but with no c.use check.
                if (sender instanceof Player) {
                    Player player = (Player) sender;

                    // Public share; cooldown handling and the clearing timer are identical to the
                    // permission branch.
                    if (args.length == 0) {
                        if (CommandCountdown.containsKey(player.getUniqueId())) {

                            String s = getConfig().getString("cooldown-message");
                            if (s.contains("%s%")) s = s.replace("%s%", "" + ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds") - (System.currentTimeMillis() / 1000)));
                            player.sendMessage(format(s));
                            return false;
                        }
                        CommandCountdown.put(player.getUniqueId(), System.currentTimeMillis());
                        // The timer starts at once and repeats every 20 ticks off the main thread,
                        // removing both map entries when the player leaves or the cooldown runs
                        // out.
                        CommandCountdownTask.put(player, new BukkitRunnable() {
                            @Override
                            public void run() {
                                if (player.isOnline() == false) {
                                    CommandCountdown.remove(player.getUniqueId());
                                    CommandCountdownTask.remove(player);
                                    this.cancel();
                                    return;
                                }
                                long secondsleft = ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds")) - (System.currentTimeMillis() / 1000);
                                if (secondsleft <= 0) {
                                    CommandCountdown.remove(player.getUniqueId());
                                    CommandCountdownTask.remove(player);
                                    this.cancel();
                                    return;
                                }
                            }
                        }.runTaskTimerAsynchronously(this, 0, 20));

                        // Sends the filled-in message to every online player except the sharer.
                        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                            if (p != player) {
                                String s = getConfig().getString("public-message");
                                if (s.contains("%u%")) {
                                    s = s.replace("%u%",player.getName());
                                }
                                if (s.contains("%x%")) {
                                    s = s.replace("%x%","" + player.getLocation().getBlockX());
                                }
                                if (s.contains("%y%")) {
                                    s = s.replace("%y%","" + player.getLocation().getBlockY());
                                }
                                if (s.contains("%z%")) {
                                    s = s.replace("%z%","" + player.getLocation().getBlockZ());
                                }
                                if (s.contains("%w%")) {
                                    s = s.replace("%w%",player.getLocation().getWorld().getName());
                                }

                                if (!"".equals(getConfig().getString("player-command-click-message"))) {
                                    String command = getConfig().getString("player-command-click-message");
                                    if (command.contains("%pc%")) {
                                        command = command.replace("%pc%", p.getName());
                                    }
                                    if (command.contains("%p%")) {
                                        command = command.replace("%p%", player.getName());
                                    }
                                    // Unlike the permission branch, this wraps the whole formatted
                                    // text in one TextComponent, so click and hover are attached
                                    // once to that single component.
                                    TextComponent message = new TextComponent(format(getConfig().getString("tag-prefix")) + format(s));
                                    message.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
                                    if (!"".equals(getConfig().getString("player-command-hover-message"))) {
                                        message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                                new ComponentBuilder(format(getConfig().getString("player-command-hover-message"))).create()));
                                    }
                                    p.spigot().sendMessage(message);
                                } else {
                                    p.sendMessage(format(getConfig().getString("tag-prefix")) + format(s));
                                }

                                // A wrong sound name is reported to the sharer only if they hold
                                // c.admin or are an operator, even though this branch otherwise
                                // ignores permission nodes.
                                if (getConfig().getBoolean("use-sounds") == true) {
                                    try {
                                        p.playSound(p.getLocation(), Sound.valueOf(getConfig().getString("sound-notification-public")), 1, 1);
                                    } catch (Exception e) {
                                        if (player.hasPermission("c.admin") || player.isOp()) {
                                            player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
                                        }
                                    }
                                }
                            }
                        }

                        player.sendMessage(format(getConfig().getString("send-public-message")));
                        return true;
                    }

                    // The reload line below is shown to operators, matching who may reload in this
                    // branch.
                    if (args[0].equalsIgnoreCase("help")) {

                        sender.sendMessage(" ");
                        sender.sendMessage(format(getConfig().getString("tag-prefix")));
                        sender.sendMessage( "/c | §7Share your coordinates to everyone");
                        sender.sendMessage( "/c [username] | §7Share your coordinates to a single player");
                        // The help text is the same as in the permission branch; only the test for
                        // showing the reload line differs.
                        if (sender.isOp()) {
                            sender.sendMessage( "/c reload | §7Reload the config");
                        }
                        sender.sendMessage(" ");
                        return true;
                    }
                    // "reload" from a non-operator, or more than one argument, skips this and ends
                    // at the final return false.
                    if (args.length == 1 && !args[0].equalsIgnoreCase("reload")) {

                        Player p = Bukkit.getServer().getPlayer(args[0]);
                        // An offline or unknown target goes to the player-not-found message, and
                        // no cooldown is started.
                        if (p != null && p.isOnline()) {
                            if (CommandCountdown.containsKey(player.getUniqueId())) {
                                String s = getConfig().getString("cooldown-message");
                                if (s.contains("%s%")) s = s.replace("%s%", "" + ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds") - (System.currentTimeMillis() / 1000)));
                                player.sendMessage(format(s));
                                return false;
                            }
                            // Starts the shared cooldown only once a valid target is known.
                            CommandCountdown.put(player.getUniqueId(), System.currentTimeMillis());
                            CommandCountdownTask.put(player, new BukkitRunnable() {
                                @Override
                                public void run() {
                                    if (player.isOnline() == false) {
                                        CommandCountdown.remove(player.getUniqueId());
                                        CommandCountdownTask.remove(player);
                                        this.cancel();
                                        return;
                                    }
                                    long secondsleft = ((CommandCountdown.get(player.getUniqueId()) / 1000) + getConfig().getInt("cooldown-commands-seconds")) - (System.currentTimeMillis() / 1000);
                                    if (secondsleft <= 0) {
                                        CommandCountdown.remove(player.getUniqueId());
                                        CommandCountdownTask.remove(player);
                                        this.cancel();
                                        return;
                                    }
                                }
                            }.runTaskTimerAsynchronously(this, 0, 20));

                            String s = getConfig().getString("private-message");
                            if (s.contains("%u%")) {
                                s = s.replace("%u%",player.getName());
                            }
                            if (s.contains("%x%")) {
                                s = s.replace("%x%","" + player.getLocation().getBlockX());
                            }
                            if (s.contains("%y%")) {
                                s = s.replace("%y%","" + player.getLocation().getBlockY());
                            }
                            if (s.contains("%z%")) {
                                s = s.replace("%z%","" + player.getLocation().getBlockZ());
                            }
                            if (s.contains("%w%")) {
                                s = s.replace("%w%",player.getLocation().getWorld().getName());
                            }


                            if (!"".equals(getConfig().getString("player-command-click-message"))) {
                                String command = getConfig().getString("player-command-click-message");
                                if (command.contains("%pc%")) {
                                    command = command.replace("%pc%", p.getName());
                                }
                                if (command.contains("%p%")) {
                                    command = command.replace("%p%", player.getName());
                                }
                                // Single component again; the hover is set before the click here,
                                // which does not change the result since each sets a separate
                                // event.
                                TextComponent message = new TextComponent(format(getConfig().getString("tag-prefix")) + format(s));
                                if (!"".equals(getConfig().getString("player-command-hover-message"))) {
                                    message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                            new ComponentBuilder(format(getConfig().getString("player-command-hover-message"))).create()));
                                }
                                message.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
                                p.spigot().sendMessage(message);
                            } else {
                                p.sendMessage(format(getConfig().getString("tag-prefix")) + format(s));
                            }


                            // Uses the private sound key; a failure only produces a warning for
                            // admins or operators.
                            if (getConfig().getBoolean("use-sounds") == true) {
                                try{
                                    p.playSound(p.getLocation(),  Sound.valueOf(getConfig().getString("sound-notification-private")),1,1);
                                } catch (Exception e) {
                                    if (player.hasPermission("c.admin") || player.isOp()) {
                                        player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
                                    }
                                }
                            }

                            // %u% is the target's name, so the sharer sees who received the
                            // coordinates.
                            String sentP = getConfig().getString("send-private-message");
                            if (sentP.contains("%u%")) {
                                sentP = sentP.replace("%u%", p.getName());
                            }
                            player.sendMessage(format(sentP));
                            return true;
                        } else {
                            // Formats the not-found text with the tag prefix, the same way as in
                            // the permission branch.
                            String s = getConfig().getString("player-not-found");
                            if(s.contains("%u%")) {
                                s = s.replace("%u%",args[0]);
                            }
                            player.sendMessage(format(getConfig().getString("tag-prefix")) + format(s));
                            return true;
                        }
                    }

                } else {
                    // Non-player senders can only reach the operator reload in this branch.
                    sender.sendMessage("§cYou must be a player to use this command.");
                }
            }
        }
        // Reached for any other command name and for argument mixes that none of the branches
        // handle.
        return false;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Admins and operators get the update notice on each join while updated is false; it is
        // the same text the update check prints to the console.
        if ((event.getPlayer().hasPermission("c.admin") || event.getPlayer().isOp()) && (updated == false)) {
            event.getPlayer().sendMessage("§b§lShareCoordinates §r§cThere is a new update available. Update: §7https://www.spigotmc.org/resources/share-coordinates.80632/updates");
        }

    }
}
