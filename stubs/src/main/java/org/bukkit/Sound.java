// Stand-in for the Bukkit API of a Spigot server, written for this project: not the real server.
package org.bukkit;

/** The sounds this server knows: those the plug-ins' config.yml files name. */
public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP
}
