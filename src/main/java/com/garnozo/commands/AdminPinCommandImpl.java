/*
 * Routes /cspin to PinManager, which does all validation and storage, after checking that the
 * sender is an in-game admin. Only "set" and "change" are reserved words; any other first argument
 * is treated as a PIN to verify.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Login: /cspin <PIN>  |  /cspin set <PIN>  |  /cspin change <lama> <baru> */
class AdminPinCommandImpl implements CommandExecutor {

    protected final GarnoZoPlugin plugin;
    AdminPinCommandImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Hanya in-game.");
            return true;
        }
        // Checked before any subcommand, so a player without garnozo.admin can neither log in
        // nor set or change a PIN.
        if (!player.hasPermission("garnozo.admin")) {
            Utils.msg(player, "&cHanya untuk admin."); return true;
        }
        if (args.length == 0) {
            Utils.msg(player, "&6/cspin <PIN>              &f→ Login");
            Utils.msg(player, "&6/cspin set <PIN>          &f→ Set PIN baru");
            Utils.msg(player, "&6/cspin change <lama> <baru> &f→ Ganti PIN");
            return true;
        }
        // The subcommand is lowercased, so "/cspin SET 123456" takes the set branch with args[1] =
        // "123456".
        String sub = args[0].toLowerCase();
        if (sub.equals("set")) {
            if (args.length < 2) { Utils.msg(player, "&cGunakan: /cspin set <6 digit>"); return true; }
            // Arguments beyond the ones required are ignored, and checking the PIN format is left
            // entirely to PinManager.
            plugin.getPinManager().setPin(player, args[1]);
        } else if (sub.equals("change")) {
            if (args.length < 3) { Utils.msg(player, "&cGunakan: /cspin change <lama> <baru>"); return true; }
            plugin.getPinManager().changePin(player, args[1], args[2]);
        } else {
            // Fallback branch: for "/cspin 123456", args[0] = "123456" goes to verifyPin, which
            // acts as the login.
            plugin.getPinManager().verifyPin(player, args[0]);
        }
        return true;
    }
}
