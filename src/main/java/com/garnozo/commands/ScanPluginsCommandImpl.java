/*
 * Starts a plugin scan on demand and hands the issuing sender to PluginScannerManager.runScan.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /scanplugins — Manual scan on demand.
 * Startup scan berjalan otomatis lewat onEnable() dengan delay terkendali.
 */
class ScanPluginsCommandImpl implements CommandExecutor {

    protected final GarnoZoPlugin plugin;
    ScanPluginsCommandImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only players get the start notice; a console sender goes straight to the scan.
        if (sender instanceof Player player)
            Utils.msg(player, "&6⚙ &lGarnoZo Scanner &r— Memulai scan...");
        // Passes the real sender, unlike the startup scan in onEnable, which passes null.
        plugin.getPluginScannerManager().runScan(sender);
        return true;
    }
}
