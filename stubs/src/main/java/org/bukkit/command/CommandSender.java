// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(Component message);
    boolean hasPermission(String permission);
    String getName();
}
