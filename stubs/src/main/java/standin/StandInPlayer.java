// Stand-in for the Bukkit API of a Spigot server, written for this project: not the real server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/** A player with no game behind it: it prints and keeps what it receives. */
public class StandInPlayer implements Player {
    private final String name;
    private final Location location;
    private final boolean op;
    private final Set<String> permissions;
    volatile boolean online = true;
    /** Plain texts, component messages as their JSON chat form, and sounds as "sound NAME". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public StandInPlayer(String name, Location location, boolean op, Collection<String> permissions) {
        this.name = name;
        this.location = location;
        this.op = op;
        this.permissions = new HashSet<>(permissions);
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.deliver(name, received, message);
    }

    /** As an op, every permission; otherwise those given. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Derived from the name, as on a server in offline mode. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInServer.deliver(name, received, "sound " + sound);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StandInServer.deliver(name, received, ComponentSerializer.toString(components));
            }
        };
    }
}
