// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    BanList getBanList(BanList.Type type);
}
