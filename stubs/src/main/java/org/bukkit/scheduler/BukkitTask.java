// Stand-in for the Bukkit API of a Spigot server, written for this project: not the real server.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
