/*
 * Admin command that drops a single IP from the VPN manager's cache, so the next check for that
 * address starts fresh. It does not touch config.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** /csvpn whitelist <ip> — hapus IP dari cache VPN */
class AntiVPNCommandImpl implements CommandExecutor {

    protected final GarnoZoPlugin plugin;
    AntiVPNCommandImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Both the word whitelist and an IP must be present; otherwise only the usage line is
        // sent.
        if (args.length < 2) { sender.sendMessage(Utils.colorize("&6/csvpn whitelist <ip>")); return true; }
        // Any subcommand other than whitelist does nothing and sends no reply.
        if (args[0].equalsIgnoreCase("whitelist")) {
            // The text is passed through unchecked, so whatever string was typed is the cache key
            // removed.
            plugin.getVpnManager().clearCache(args[1]);
            sender.sendMessage(Utils.colorize("&a✓ Cache VPN IP &f" + args[1] + " &adihapus."));
            sender.sendMessage(Utils.colorize("&7Permanen: tambah ke &fconfig.yml → antivpn.whitelisted-ips"));
        }
        return true;
    }
}
