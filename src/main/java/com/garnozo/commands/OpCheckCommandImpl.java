/*
 * Lists every online operator and marks each one as allowed or not, against the allowed-ops list
 * in config.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /opcheck — Lihat siapa yang punya OP sekarang. */
class OpCheckCommandImpl implements CommandExecutor {

    protected final GarnoZoPlugin plugin;
    OpCheckCommandImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // A missing key gives an empty list, so every online operator is then shown as [TIDAK
        // SAH!].
        List<String> allowed = plugin.getConfig().getStringList("adminprotect.op-monitor.allowed-ops");
        sender.sendMessage(Utils.colorize("&6&l═══ GarnoZo OP Monitor ═══"));
        boolean any = false;
        // Only online players are checked; operators who are offline never appear.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.isOp()) {
                any = true;
                // Names are compared ignoring case, so "Admin" in config matches a player named
                // "admin".
                boolean ok = allowed.stream().anyMatch(s -> s.equalsIgnoreCase(p.getName()));
                sender.sendMessage(Utils.colorize(
                        "  &f• " + p.getName() + " " + (ok ? "&a[WHITELIST]" : "&c[TIDAK SAH!]")));
            }
        }
        if (!any) sender.sendMessage(Utils.colorize("&7Tidak ada player ber-OP yang online."));
        // The full allowed list is printed even for names that are offline; an empty list prints
        // nothing after the label.
        sender.sendMessage(Utils.colorize("&7Allowed OPs: &f" + String.join(", ", allowed)));
        return true;
    }
}
