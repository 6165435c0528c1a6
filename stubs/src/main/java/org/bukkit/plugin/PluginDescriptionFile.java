// Stand-in for the Bukkit API of a Spigot server, written for this project: not the real server.
package org.bukkit.plugin;

/** The name and version a plug-in's plugin.yml gives. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;

    public PluginDescriptionFile(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
