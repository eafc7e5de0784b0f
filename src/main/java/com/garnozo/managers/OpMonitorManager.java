/*
 * Reacts to a player found with operator status who is not on the configured allow-list.
 * checkPlayerOP is the only entry point and passes through only when monitoring is enabled, the
 * player is an operator and the name is not allowed. The handler then writes severe console lines,
 * schedules an optional de-op and a kick as server tasks, alerts holders of garnozo.notify, and
 * records an UNAUTHORIZED_OP incident. The source string is carried into every message unchanged.
 */
package com.garnozo.managers;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.util.List;

import org.bukkit.entity.Player;

public class OpMonitorManager {

    private final GarnoZoPlugin plugin;

    public OpMonitorManager(GarnoZoPlugin plugin) {
        this.plugin = plugin;
    }

    public void checkPlayerOP(Player player, String source) {
        if (!plugin.getConfig().getBoolean("adminprotect.op-monitor.enabled")) return;
        if (!player.isOp()) return;
        List<String> allowed = plugin.getConfig().getStringList("adminprotect.op-monitor.allowed-ops");
        // Names match case-insensitively, so an allowed entry "Steve" also accepts "steve".
        if (allowed.stream().anyMatch(s -> s.equalsIgnoreCase(player.getName()))) return;
        handleUnauthorizedOP(player, source);
    }

    private void handleUnauthorizedOP(Player player, String source) {
        String name = player.getName();
        String ip = Utils.extractIP(player);

        plugin.getLogger().severe("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        plugin.getLogger().severe("[GarnoZo] ⚠ OP TIDAK SAH!");
        plugin.getLogger().severe("[GarnoZo] Nama: " + name + " | IP: " + ip + " | Src: " + source);
        plugin.getLogger().severe("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

        // De-op happens only when auto-deop is set in config; the kick below is scheduled either
        // way.
        if (plugin.getConfig().getBoolean("adminprotect.op-monitor.auto-deop")) {
            // runTask defers the change to a task on the server scheduler instead of doing it
            // inside the caller.
            plugin.getServer().getScheduler().runTask(plugin, () -> player.setOp(false));
        }
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The player may have left before the task runs, so the kick is skipped for offline
            // players.
            if (player.isOnline()) {
                player.kick(Utils.colorize("&c⛔ OP Tidak Sah Terdeteksi\n&7Insiden dilaporkan ke administrator."));
            }
        });
        Utils.notifyAdmins("garnozo.notify",
            "\n&c&l🚨 ALERT - UNAUTHORIZED OP!\n&7Player: &c" + name +
            " &7| IP: &f" + ip + " &7| Src: &e" + source + "\n&aAuto-DEOP + Kick dijalankan!");

        // The source is stored with a "src:" prefix in the detail column of the incident log.
        plugin.getIncidentLogManager().log("UNAUTHORIZED_OP", name, ip, "src:" + source);
    }
}
