/*
 * Sends each async chat message to SpamManager and cancels any it rejects, unless antispam.enabled
 * is off or the sender holds garnozo.bypass. On quit it drops SpamManager's per-player state.
 */
package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands chat to SpamManager and cancels what it rejects.
 */
class AntiSpamListenerImpl implements Listener {

    private final GarnoZoPlugin plugin;

    AntiSpamListenerImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        if (!plugin.getConfig().getBoolean("antispam.enabled")) return;
        Player player = event.getPlayer();
        // Bypass holders never reach checkChat, so their messages are neither counted nor
        // remembered.
        if (player.hasPermission("garnozo.bypass")) return;

        if (!plugin.getSpamManager().checkChat(player, event.getMessage())) event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Runs on every quit, even while anti-spam is switched off.
        plugin.getSpamManager().cleanupPlayer(event.getPlayer().getUniqueId());
    }
}
