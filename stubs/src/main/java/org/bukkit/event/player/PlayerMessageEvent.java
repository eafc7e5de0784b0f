// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A line the player sent, which a handler may cancel. */
public abstract class PlayerMessageEvent extends PlayerEvent {
    private final String message;
    private boolean cancelled;

    protected PlayerMessageEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() { return message; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
