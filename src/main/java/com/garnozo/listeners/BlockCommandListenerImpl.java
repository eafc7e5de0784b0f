/*
 * Splits a command into its label and the part after any namespace prefix, and blocks it when
 * either one matches an entry on the configured list. Each blocked attempt is reported to the
 * player, the log, notified staff and the incident log, and counts toward a per-player kick.
 */
package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Cancels commands on the configured block list for players without garnozo.bypass, kicking
 * repeat offenders.
 */
class BlockCommandListenerImpl implements Listener {

    private final GarnoZoPlugin plugin;
    private final Map<UUID, Integer> violations = new ConcurrentHashMap<>();

    BlockCommandListenerImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    /**
     * HIGHEST runs after lower priorities. Because cancelled events are not ignored here, commands
     * already cancelled by other handlers are still checked and counted.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.getConfig().getBoolean("block-commands.enabled")) return;
        Player player = event.getPlayer();
        if (player.hasPermission("garnozo.bypass")) return;

        String msg = event.getMessage().toLowerCase();
        // "/Minecraft:OP Steve" becomes "minecraft:op" here, and "op" on the next line.
        String cmd = (msg.startsWith("/") ? msg.substring(1) : msg).split(" ")[0];
        // Takes the second colon-separated part; "a:b:c" gives "b", and with limit -1 "op:" gives
        // an empty string.
        String stripped = cmd.contains(":") ? cmd.split(":", -1)[1] : cmd;

        // The list is read from config on every command and compared case-insensitively.
        boolean blocked = plugin.getConfig().getStringList("block-commands.list").stream()
                .anyMatch(b -> b.equalsIgnoreCase(cmd) || b.equalsIgnoreCase(stripped));

        if (blocked) {
            event.setCancelled(true);

            Utils.msg(player, "&c⛔ &lAkses Ditolak");
            Utils.msg(player, "&7Command &f/" + cmd + " &7hanya bisa dari &cConsole&7.");

            plugin.getLogger().warning("[GarnoZo] BLOCKCMD >> " + player.getName() + " coba: /" + cmd);
            Utils.notifyAdmins("garnozo.notify", "&4[&lGarnoZo&4] &rBlockCmd: &6" + player.getName() + " &rcoba &c/" + cmd);
            plugin.getIncidentLogManager().log("BLOCK_CMD", player.getName(), Utils.extractIP(player), "Coba: /" + cmd);

            // Violations tracking
            int v = violations.merge(player.getUniqueId(), 1, Integer::sum);
            // Same threshold rule as the other listeners: at max violations the player is kicked
            // and their count is cleared.
            int max = plugin.getConfig().getInt("block-commands.kick-after-violations", 5);
            if (v >= max) {
                player.kick(Utils.colorize("&c⛔ Di-kick karena mencoba command terlarang berulang.\n&7Pelanggaran: &f" + v + "x"));
                violations.remove(player.getUniqueId());
            }
        }
    }
}
