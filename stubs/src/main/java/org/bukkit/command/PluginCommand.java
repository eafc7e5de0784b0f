// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command that plugin.yml declares, with the permission it asks of the sender (or null). */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private final String permission;
    private CommandExecutor executor;

    public PluginCommand(Plugin plugin, String permission) {
        this.plugin = plugin;
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public Plugin getPlugin() { return plugin; }
    public String getPermission() { return permission; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
