// Stand-in for Bukkit's static entry point: only what the plug-in calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    // Set by the server that is running now.
    static Server server;

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
