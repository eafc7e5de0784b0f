/*
 * Admin front end to SpamManager for one online player at a time. It can lift a mute, report the
 * violation count and mute state, or reset that player's counters. Any sender, including the
 * console, may use it, because there is no Player check.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.managers.SpamManager;
import com.garnozo.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /csspam <unmute|check|reset> <player> */
class AntiSpamCommandImpl implements CommandExecutor {

    protected final GarnoZoPlugin plugin;
    AntiSpamCommandImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Both a subcommand and a player name are required before anything is looked up.
        if (args.length < 2) {
            sender.sendMessage(Utils.colorize("&6/csspam <unmute|check|reset> <player>"));
            return true;
        }
        // Bukkit.getPlayer searches only online players, so a player who is offline cannot be
        // unmuted or reset through this command.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) { sender.sendMessage(Utils.colorize("&cPlayer tidak ditemukan.")); return true; }
        SpamManager sm = plugin.getSpamManager();
        switch (args[0].toLowerCase()) {
            // unmute, getViolations and resetPlayer take the UUID, while isMuted below takes the
            // Player object.
            case "unmute" -> { sm.unmute(target.getUniqueId());
                sender.sendMessage(Utils.colorize("&a✓ Mute " + target.getName() + " dicabut.")); }
            case "check"  -> sender.sendMessage(Utils.colorize("&6" + target.getName() +
                    ": pelanggaran=" + sm.getViolations(target.getUniqueId()) + " muted=" + sm.isMuted(target)));
            case "reset"  -> { sm.resetPlayer(target.getUniqueId());
                sender.sendMessage(Utils.colorize("&a✓ Counter " + target.getName() + " direset.")); }
            default -> sender.sendMessage(Utils.colorize("&cSub-command tidak dikenal."));
        }
        return true;
    }
}
