/*
 * When adminprotect.op-monitor.enabled is set, it hands each joining player to the OP monitor
 * manager two ticks after the join with the reason "join_with_op".
 */
package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

class OpMonitorListenerImpl implements Listener {

    private final GarnoZoPlugin plugin;

    OpMonitorListenerImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    /**
     * MONITOR priority is called after all other priorities, so the config check runs once the
     * other join handlers have finished.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        if (!plugin.getConfig().getBoolean("adminprotect.op-monitor.enabled")) return;
        // Delay of 2 server ticks before the check runs.
        plugin.getServer().getScheduler().runTaskLater(plugin, () ->
                plugin.getOpMonitorManager().checkPlayerOP(event.getPlayer(), "join_with_op"), 2L);
    }
}
