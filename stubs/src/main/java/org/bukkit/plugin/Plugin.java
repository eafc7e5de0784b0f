// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    boolean isEnabled();
}
