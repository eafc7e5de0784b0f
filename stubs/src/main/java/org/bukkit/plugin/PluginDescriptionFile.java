// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.plugin;

public class PluginDescriptionFile {
    private final String version;

    public PluginDescriptionFile(String version) { this.version = version; }

    public String getVersion() { return version; }
}
