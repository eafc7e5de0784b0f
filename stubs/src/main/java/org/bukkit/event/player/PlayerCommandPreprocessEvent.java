// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerMessageEvent {
    public PlayerCommandPreprocessEvent(Player player, String message) { super(player, message); }
}
