/*
 * Handles /csip for in-game players only. myip shows the caller's address along with a
 * ready-to-paste "name:ip" whitelist entry, and list prints the entries stored in config. Nothing
 * is written here, so the whitelist changes only when config.yml is edited.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Kelola whitelist IP admin.
 *  /csip list | myip | (whitelist IP ada di config.yml)
 */
class AdminIPCommandImpl implements CommandExecutor {

    protected final GarnoZoPlugin plugin;
    AdminIPCommandImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders are turned away, because both subcommands need a
        // Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Hanya in-game.");
            return true;
        }

        if (args.length == 0) {
            Utils.msg(player, "&6/csip list | myip"); return true;
        }
        // The subcommand is lowercased, so "MyIP" and "myip" behave the same.
        switch (args[0].toLowerCase()) {
            case "myip" -> {
                String ip = Utils.extractIP(player);
                Utils.msg(player, "&7IP kamu: &f" + ip);
                Utils.msg(player, "&7Tambah ke config.yml: &e\"" + player.getName() + ":" + ip + "\"");
            }
            case "list" -> {
                Utils.msg(player, "&6&l══ IP Whitelist GarnoZo ══");
                // If the key is missing, the list is empty and only the header and footer lines
                // appear.
                plugin.getConfig().getStringList("adminprotect.ip-whitelist.entries")
                        .forEach(e -> Utils.msg(player, " &7• &f" + e));
                Utils.msg(player, "&7Edit permanen di &fconfig.yml");
            }
            default -> Utils.msg(player, "&cGunakan: list / myip");
        }
        return true;
    }
}
