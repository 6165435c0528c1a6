package com.zalsano.sharecoordinates;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

/** Starts bStats metrics for the plugin; bStats' own Metrics does the work. */
public class MetricsLite extends Metrics {

    public MetricsLite(JavaPlugin plugin, int pluginId) {
        super(plugin, pluginId);
    }
}
