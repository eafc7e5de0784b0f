// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerMessageEvent {
    public AsyncPlayerChatEvent(Player player, String message) { super(player, message); }
}
