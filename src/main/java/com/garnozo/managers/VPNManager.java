/*
 * Blocks players whose IP a configured HTTP lookup service reports as a proxy or hosting address,
 * then kicks them and records the incident. checkPlayer skips the check when the feature is
 * disabled, when the player has the bypass permission, or when the IP is whitelisted. Otherwise it
 * answers from a per-IP cache when an unexpired entry exists, and if not it queries the service
 * off the main thread through fetchVPNStatus. Both outcomes are cached, and a positive result
 * schedules kickVPN back on the server's main thread. Each cache entry carries its own expiry
 * time, computed when it is stored.
 */
package com.garnozo.managers;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class VPNManager {

    private final GarnoZoPlugin plugin;
    private final HttpClient httpClient;

    /**
     * Cache: IP → hasil cek VPN beserta waktu kedaluwarsa
     */
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    public VPNManager(GarnoZoPlugin plugin) {
        this.plugin = plugin;
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .build();
    }

    /**
     * Cek apakah pemain menggunakan VPN/Proxy.
     * Query API dijalankan secara asinkron.
     *
     * @param player Pemain yang dicek
     */
    public void checkPlayer(Player player) {
        if (!plugin.getConfig().getBoolean("antivpn.enabled"))
            return;
        if (player.hasPermission("garnozo.bypass"))
            return;

        String ip = Utils.extractIP(player);

        // Cek whitelist IP
        List<String> whitelist = plugin.getConfig().getStringList("antivpn.whitelisted-ips");
        // Whitelist entries must equal the extracted IP string exactly; no ranges or patterns are
        // interpreted.
        if (whitelist.contains(ip)) {
            plugin.debug("[AntiVPN] IP " + ip + " di whitelist.");
            return;
        }

        // Cek cache dulu (sinkron, cepat)
        CacheEntry cached = cache.get(ip);
        // A cache hit decides synchronously without a network call; expired entries are not
        // removed here but are overwritten by the next lookup.
        if (cached != null && !cached.isExpired()) {
            if (cached.blocked) {
                kickVPN(player, ip);
            }
            return;
        }

        // Query API secara asinkron
        String apiUrl = String.format(plugin.getConfig().getString("antivpn.api-url"), ip);
        int cacheMinutes = plugin.getConfig().getInt("antivpn.cache-minutes", 30);

        // supplyAsync with no executor runs the blocking HTTP call on the common ForkJoinPool, so
        // the caller is not held up, and the cache is then written from that pool thread; failed
        // lookups come back false and are cached as not blocked for cacheMinutes too.
        CompletableFuture.supplyAsync(() -> fetchVPNStatus(apiUrl))
                .thenAccept(result -> {
                    // Simpan ke cache
                    cache.put(ip, new CacheEntry(result, cacheMinutes));

                    if (result) {
                        // Kick dari main thread
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            if (player.isOnline()) {
                                kickVPN(player, ip);
                            }
                        });
                    }
                });
    }

    private boolean fetchVPNStatus(String url) {
        try {
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(5))
                    .GET()
                    .build();

            HttpResponse<String> res = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            // A non-200 response, a body reporting status fail, or an I/O or interrupt error all
            // count as not blocked, so an unreachable service lets the player in.
            if (res.statusCode() != 200)
                return false;

            String body = res.body();
            // API mengembalikan status gagal
            if (body.contains("\"status\":\"fail\"")) {
                // Jika gagal, anggap tidak terblokir
                return false;
            }

            // The body is searched as raw text rather than parsed, so a match needs the exact
            // unspaced form such as "proxy":true; either the proxy or the hosting flag blocks the
            // IP.
            return body.contains("\"proxy\":true") || body.contains("\"hosting\":true");

        } catch (IOException | InterruptedException e) {
            plugin.getLogger().warning("[GarnoZo-VPN] Gagal cek IP: " + e.getMessage());
            return false;
        }
    }

    private void kickVPN(Player player, String ip) {
        // Ampersand codes are turned into section signs and each | becomes a line break before
        // colorize is applied to the result.
        String msg = plugin.getConfig().getString("antivpn.kick-message",
                "&c⛔ VPN/Proxy tidak diizinkan.")
                .replace("&", "§").replace("|", "\n");

        player.kick(Utils.colorize(msg));

        // Log
        plugin.getLogger().warning(
                "[GarnoZo] VPN BLOCKED >> " + player.getName()
                        + " | IP: " + ip);

        // Notif admin
        Utils.notifyAdmins("garnozo.notify",
                "&4[&lGarnoZo&4] &rVPN: &6" + player.getName() + " &rdi-kick. IP: &f" + ip);

        // Catat ke incident log
        plugin.getIncidentLogManager().log("ANTIVPN", player.getName(), ip, "VPN/Proxy terdeteksi");
    }

    /**
     * Forces the next checkPlayer for this IP to query the service again.
     */
    public void clearCache(String ip) {
        cache.remove(ip);
    }

    public void shutdown() {
        cache.clear();
    }

    // ─── Cache Entry ─────────────────────────────────────────────────────────

    private static class CacheEntry {
        final boolean blocked;
        final long expiryMs;

        /**
         * The cast to long makes the multiplication use long arithmetic; 30 minutes gives an
         * expiry 1,800,000 ms after creation.
         */
        CacheEntry(boolean blocked, int minutes) {
            this.blocked = blocked;
            this.expiryMs = System.currentTimeMillis() + (long) minutes * 60 * 1000;
        }

        boolean isExpired() {
            return System.currentTimeMillis() > expiryMs;
        }
    }
}
