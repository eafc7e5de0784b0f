/*
 * Filters player chat against spam and abuse, deciding for each message whether it may be sent and
 * escalating repeat offenders. checkChat runs a fixed sequence of checks: mute, configured blocked
 * substrings, invisible or control characters, symbol ratio, exact repeat, then message rate. It
 * stops at the first check that fails and passes the case to handleViolation. handleViolation
 * increments a per-UUID counter that moves a player from a warning to a timed mute to a timed IP
 * ban, reading its thresholds from the plugin config on every call. Four UUID-keyed maps hold the
 * state; resetPlayer clears all four, while cleanupPlayer keeps the violation count and the mute.
 */
package com.garnozo.managers;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;
import org.bukkit.entity.Player;

public class SpamManager {

    private final GarnoZoPlugin plugin;

    // UUID → list of message timestamps (rate limiting)
    private final Map<UUID, List<Long>> messageTimestamps = new ConcurrentHashMap<>();
    // UUID → last message (duplicate check)
    private final Map<UUID, String> lastMessages = new ConcurrentHashMap<>();
    // UUID → violation count
    private final Map<UUID, Integer> violations = new ConcurrentHashMap<>();
    // UUID → mute expiry
    private final Map<UUID, Long> mutedUntil = new ConcurrentHashMap<>();

    public SpamManager(GarnoZoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Cek pesan chat pemain.
     * Return true = boleh kirim, false = di-cancel.
     */
    public boolean checkChat(Player player, String message) {
        UUID uuid = player.getUniqueId();

        // 1. Cek mute
        if (isMuted(player)) {
            // Integer division truncates to whole minutes, so 90 seconds left shows 1 and anything
            // under a minute shows 0; isMuted has just confirmed that the entry exists and has not
            // expired.
            long remaining = (mutedUntil.get(uuid) - System.currentTimeMillis()) / 1000 / 60;
            Utils.msg(player, "&c🔇 Kamu di-mute! Sisa: &e" + remaining + " menit");
            return false;
        }

        // 2. Cek dangerous pattern
        String msgLower = message.toLowerCase();
        // Patterns are reread from config on each message and matched case-insensitively as plain
        // substrings, so a pattern anywhere inside a longer word still blocks the message.
        for (String pattern : plugin.getConfig().getStringList("antispam.dangerous-patterns")) {
            if (msgLower.contains(pattern.toLowerCase())) {
                handleViolation(player, "dangerous_pattern: " + pattern, message);
                return false;
            }
        }

        // 3. Cek Unicode berbahaya (Invisible Characters)
        if (containsDangerousUnicode(message)) {
            handleViolation(player, "unicode_bypass", message);
            return false;
        }

        // 4. Cek symbol ratio
        if (message.length() >= 5) {
            // Spaces are not counted as symbols but do count toward the length; for example
            // "!!!!ab" has 4 symbols out of 6 characters, a ratio of 0.67, which exceeds 0.6 and
            // is rejected, while messages shorter than 5 characters skip this check.
            long symbolCount = message.chars().filter(c -> !Character.isLetterOrDigit(c) && c != ' ').count();
            double ratio = (double) symbolCount / message.length();
            if (ratio > 0.6) { // Jika simbol/karakter aneh lebih dari 60%
                handleViolation(player, "high_symbol_ratio", message);
                return false;
            }
        }

        // 5. Cek duplicate
        if (message.equals(lastMessages.get(uuid))) {
            handleViolation(player, "duplicate_message", message);
            return false;
        }

        // 6. Rate limiting
        int maxMsg = plugin.getConfig().getInt("antispam.max-messages", 5);
        int windowSec = plugin.getConfig().getInt("antispam.window-seconds", 8);
        long now = System.currentTimeMillis();
        long windowMs = windowSec * 1000L;

        List<Long> timestamps = messageTimestamps.computeIfAbsent(uuid, k -> new ArrayList<>());
        // The current message is recorded before the size test, so rejected messages still occupy
        // the window; with the defaults of 5 per 8 seconds, a sixth message within 8 seconds makes
        // the size 6 and is blocked.
        timestamps.removeIf(t -> now - t > windowMs); // hapus yang sudah lewat window
        timestamps.add(now);

        if (timestamps.size() > maxMsg) {
            handleViolation(player, "spam (" + timestamps.size() + "/" + maxMsg + ")", message);
            return false;
        }

        // Update last message
        lastMessages.put(uuid, message);
        return true;
    }

    /**
     * Scans UTF-16 chars for zero-width and directional marks, the non-breaking space, and control
     * codes 0x00–0x08 and 0x0E–0x1F; tab, line feed, vertical tab, form feed and carriage return
     * (0x09–0x0D) pass.
     */
    private boolean containsDangerousUnicode(String msg) {
        for (char c : msg.toCharArray()) {
            if (c == 0x200B || // ZWSP
                    c == 0xFEFF || // ZWNBSP / BOM
                    c == 0x200F || // RLM
                    c == 0x200C || // ZWNJ
                    c == 0x200D || // ZWJ
                    c == 0x00A0 || // NBSP
                    // Khusus Control Characters berbahaya (termasuk 0x08)
                    (c <= 0x08) || (c >= 0x0E && c <= 0x1F)) {
                return true;
            }
        }
        return false;
    }

    private void handleViolation(Player player, String reason, String message) {
        UUID uuid = player.getUniqueId();
        // merge atomically increments the count and returns the new value, starting at 1 for a
        // first offence; the count never decays and is cleared only by resetPlayer.
        int v = violations.merge(uuid, 1, Integer::sum);

        // Log ke console
        plugin.getLogger()
                .warning("[GarnoZo] SPAM >> " + player.getName() + " | IP: " + Utils.extractIP(player) + " | "
                        + reason);

        // Notif ke pemain
        Utils.msg(player, "&c⚠ &lGarnoZo&r&c: Chat diblokir! Alasan: &e" + reason);
        Utils.msg(player, "&7Pelanggaran ke: &f" + v);

        // Notif ke admin
        Utils.notifyAdmins("garnozo.notify",
                "&4[&lGarnoZo&4] &rSpam: &6" + player.getName() + " &r| &e" + reason + " &7(&f" + v + "x&7)");

        // Catat ke incident log
        plugin.getIncidentLogManager().log("ANTISPAM", player.getName(), Utils.extractIP(player), reason);

        int banThresh = plugin.getConfig().getInt("antispam.ban-threshold", 3);
        // The ban branch is tested first, so with the defaults a player is warned on violation 1,
        // muted on violation 2 and IP-banned on violation 3; if ban-threshold is set to 2 or less,
        // the mute step never happens.
        if (v >= banThresh) {
            // Ban berdasarkan IP
            int banDays = plugin.getConfig().getInt("antispam.ban-days", 7);
            String ip = Utils.extractIP(player);
            // banDays is multiplied by a long literal, so the product is computed in long
            // arithmetic; 7 days gives 604,800,000 ms.
            Date expiry = new Date(System.currentTimeMillis() + banDays * 86_400_000L);

            plugin.getServer().getBanList(BanList.Type.IP).addBan(ip, "[GarnoZo] Spam/Exploit berulang", expiry,
                    "GarnoZo");
            player.kick(Utils.colorize("&c⛔ Di-ban karena spam/exploit.\n&7Durasi: &f" + banDays + " hari"));

            Utils.notifyAdmins("garnozo.notify",
                    "&4[GarnoZo] &6" + player.getName() + " &rdi-&c&lBAN-IP&r! " + banDays + " hari");

        } else if (v >= 2) {
            // Setelah 2 pelanggaran → mute
            if (!isMuted(player)) {
                // An existing mute is not extended; checkChat rejects muted players before any
                // check can record a violation.
                int muteMins = plugin.getConfig().getInt("antispam.mute-minutes", 5);
                mutedUntil.put(uuid, System.currentTimeMillis() + muteMins * 60_000L);
                Utils.msg(player, "&c🔇 Di-mute selama &e" + muteMins + " menit&c!");
                Utils.notifyAdmins("garnozo.notify",
                        "&4[GarnoZo] &6" + player.getName() + " &rdi-mute &e" + muteMins + " menit");
            }
        }
    }

    /**
     * Expired entries are removed lazily here, so mutedUntil only shrinks when a player is
     * queried, unmuted or reset.
     */
    public boolean isMuted(Player player) {
        Long until = mutedUntil.get(player.getUniqueId());
        if (until == null)
            return false;
        if (System.currentTimeMillis() > until) {
            mutedUntil.remove(player.getUniqueId());
            return false;
        }
        return true;
    }

    public void unmute(UUID uuid) {
        mutedUntil.remove(uuid);
    }

    public int getViolations(UUID uuid) {
        return violations.getOrDefault(uuid, 0);
    }

    public void resetPlayer(UUID uuid) {
        violations.remove(uuid);
        mutedUntil.remove(uuid);
        messageTimestamps.remove(uuid);
        lastMessages.remove(uuid);
    }

    /**
     * Drops only the short-term chat history; violations and any active mute remain in place after
     * this call.
     */
    public void cleanupPlayer(UUID uuid) {
        messageTimestamps.remove(uuid);
        lastMessages.remove(uuid);
    }
}
