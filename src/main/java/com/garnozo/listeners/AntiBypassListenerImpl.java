/*
 * Screens every command from players without garnozo.bypass when antibypass.enabled is set. It
 * cancels the command on the first suspicious pattern it finds. Each hit is reported to the
 * player, the server log, staff with garnozo.notify and the incident log, and it counts toward a
 * per-player kick threshold.
 */
package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

class AntiBypassListenerImpl implements Listener {

    private final GarnoZoPlugin plugin;
    /**
     * Violation count per player UUID. In this code an entry is removed only when the player is
     * kicked, so the count is kept between commands.
     */
    private final Map<UUID, Integer> violations = new ConcurrentHashMap<>();

    /**
     * Must match the whole message and fires if any of ; & | ` $ \ < > appears anywhere; for
     * example "/msg x &ahi" is cancelled because of the &.
     */
    private static final Pattern INJECTION = Pattern.compile(".*[;&|`\\$\\\\<>].*");
    /**
     * ASCII control characters, except tab, line feed and carriage return, which the ranges skip.
     */
    private static final Pattern WEIRD_CHAR = Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]");
    /**
     * Matches a literal backslash followed by 0, or the text %00.
     */
    private static final Pattern NULL_BYTE = Pattern.compile("(\\\\0|%00)");

    AntiBypassListenerImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.getConfig().getBoolean("antibypass.enabled")) return;
        Player player = event.getPlayer();
        if (player.hasPermission("garnozo.bypass")) return;

        String input = event.getMessage();
        // The checks run in order and the first match decides the reason; the zero-width character
        // scan runs only when none of the pattern checks matched.
        if (INJECTION.matcher(input).matches()) { cancel(event, player, "command_injection", input); return; }
        if (WEIRD_CHAR.matcher(input).find()) { cancel(event, player, "weird_characters", input); return; }
        if (NULL_BYTE.matcher(input.toLowerCase()).find()) { cancel(event, player, "null_byte", input); return; }
        if (input.startsWith("//")) { cancel(event, player, "double_slash", input); return; }
        for (char c : input.toCharArray()) {
            // Zero-width space, non-joiner and joiner, the right-to-left mark, and the byte order
            // mark.
            if (c == 0x200B || c == 0xFEFF || c == 0x200F || c == 0x200C || c == 0x200D) {
                cancel(event, player, "unicode_bypass", input); return;
            }
        }
    }

    private void cancel(PlayerCommandPreprocessEvent event, Player player, String reason, String detail) {
        event.setCancelled(true);
        // Shortens the logged message to its first 80 characters plus "..." so that long input
        // does not flood the logs.
        String d = detail.length() > 80 ? detail.substring(0, 80) + "..." : detail;
        Utils.msg(player, "&c⚠ &lGarnoZo&r&c: Perintah diblokir! Alasan: &e" + reason);
        plugin.getLogger().warning("[GarnoZo] BYPASS >> " + player.getName() + " | " + reason + " | " + d);
        Utils.notifyAdmins("garnozo.notify", "&4[&lGarnoZo&4] &rBypass: &6" + player.getName() + " &r| &e" + reason);
        plugin.getIncidentLogManager().log("ANTIBYPASS", player.getName(), Utils.extractIP(player), reason + " | " + d);
        // merge adds 1 to the count atomically. With the default max of 5, the fifth violation
        // kicks the player and resets their count; a max of 1 or less kicks on the first.
        int v = violations.merge(player.getUniqueId(), 1, Integer::sum);
        int max = plugin.getConfig().getInt("antibypass.kick-after-violations", 5);
        if (v >= max) {
            player.kick(Utils.colorize("&c⛔ Di-kick karena aktivitas mencurigakan berulang.\n&7Pelanggaran: &f" + v + "x"));
            violations.remove(player.getUniqueId());
        }
    }
}
