// Stand-in for the Bukkit API of a Spigot server, written for this project: not the real server.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    boolean isOnline();

    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    /** Chat component messages; the server's player overrides it. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported by this player");
        }
    }
}
