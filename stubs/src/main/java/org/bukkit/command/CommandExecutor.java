// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
