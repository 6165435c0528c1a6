// Stand-in for the Bukkit API of a Spigot server, written for this project: not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Called once a player has joined and is online. */
public class PlayerJoinEvent {
    private final Player player;

    public PlayerJoinEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
