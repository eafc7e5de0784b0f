/*
 * Prints one page of incident log entries taken from IncidentLogManager, framed by a header and a
 * total count.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.managers.IncidentLogManager;
import com.garnozo.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /cslog [page] — Baca log insiden.
 * File IncidentLogManager diinisialisasi lebih awal dan tersedia via plugin.getIncidentLogManager().
 */
class IncidentLogCommandImpl implements CommandExecutor {

    protected final GarnoZoPlugin plugin;
    IncidentLogCommandImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Defaults to page 1 when no argument is given.
        int page = 1;
        // Non-numeric input keeps page 1; zero or negative numbers are passed through unchanged to
        // getPage.
        try { if (args.length > 0) page = Integer.parseInt(args[0]); } catch (NumberFormatException ignored) {}

        IncidentLogManager log = plugin.getIncidentLogManager();
        sender.sendMessage(Utils.colorize(
                "&6&l══ GarnoZo Log (hal. " + page + "/" + Math.max(1, log.getTotalPages()) + ") ══"));
        log.getPage(page).forEach(entry -> sender.sendMessage(Utils.colorize("&7" + entry)));
        sender.sendMessage(Utils.colorize("&6Total: &f" + log.getTotalEntries() + " entri"));
        return true;
    }
}
