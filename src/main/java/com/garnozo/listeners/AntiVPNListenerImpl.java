package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * VPNManager checks antivpn.enabled, the bypass permission, the whitelist and its cache itself.
 */
class AntiVPNListenerImpl implements Listener {

    private final GarnoZoPlugin plugin;

    AntiVPNListenerImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getVpnManager().checkPlayer(event.getPlayer());
    }
}
