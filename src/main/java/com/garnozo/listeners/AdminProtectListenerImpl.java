/*
 * Guards staff accounts across join, quit and command events that all share the plugin's PIN
 * manager. On join it starts a PIN session for players the manager marks as needing protection,
 * then runs the IP whitelist check. Each command from a protected player is held back until the
 * manager reports them authenticated. After that it is checked for idle expiry and, when enabled,
 * for an IP change since the session began. On quit the player's session is ended by UUID.
 */
package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

class AdminProtectListenerImpl implements Listener {

    private final GarnoZoPlugin plugin;

    AdminProtectListenerImpl(GarnoZoPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (plugin.getPinManager().requiresProtection(player))
            plugin.getPinManager().startSession(player);

        // Runs for every joining player, whether or not a PIN session was started; the whitelist
        // method applies its own config and permission filters.
        checkIPWhitelist(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPinManager().endSession(event.getPlayer().getUniqueId());
    }

    /**
     * LOWEST priority makes Bukkit call this handler before handlers at higher priorities, so it
     * can cancel a command before they act on it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getPinManager().requiresProtection(player)) return;

        // Lowercases the message, takes the first word and drops its leading character. For
        // example, "/CsPin 1234" becomes "cspin".
        String cmd = event.getMessage().toLowerCase().split(" ")[0].substring(1);
        // The PIN command itself must pass through, or an unauthenticated player could never log
        // in.
        if (cmd.equals("cspin")) return;

        if (!plugin.getPinManager().isAuthenticated(player.getUniqueId())) {
            event.setCancelled(true);
            Utils.msg(player, "&c🔐 Masukkan PIN dulu: &e/cspin <PIN>");
            return;
        }

        int idleMin = plugin.getConfig().getInt("adminprotect.session.idle-timeout-minutes", 60);
        // Whole minutes since the last authentication, using integer division: 125000 ms gives 2,
        // so a 60-minute timeout expires once 3600000 ms have passed.
        long elapsed = (System.currentTimeMillis() - plugin.getPinManager().getLastAuthTime(player.getUniqueId())) / 60000L;
        if (elapsed >= idleMin) {
            plugin.getPinManager().endSession(player.getUniqueId());
            // Ends and restarts the session, as on join, and cancels this command, so the player
            // has to enter the PIN again.
            plugin.getPinManager().startSession(player);
            event.setCancelled(true);
            Utils.msg(player, "&c🔐 Sesi PIN berakhir (" + idleMin + " menit idle). Login: &e/cspin <PIN>");
            return;
        }

        if (plugin.getConfig().getBoolean("adminprotect.session.kick-on-ip-change")) {
            String cur = Utils.extractIP(player);
            String ses = plugin.getPinManager().getSessionIP(player.getUniqueId());
            // A stored session IP of "unknown" skips the comparison. Otherwise any mismatch logs a
            // warning, notifies staff, kicks the player and cancels the command.
            if (!cur.equals(ses) && !ses.equals("unknown")) {
                plugin.getLogger().warning("[GarnoZo] IP berubah! " + player.getName() + " | " + ses + " → " + cur);
                Utils.notifyAdmins("garnozo.notify", "&4[GarnoZo] &cIP berubah mid-session! &6" + player.getName() + " &7| " + ses + " → " + cur);
                player.kick(Utils.colorize("&c⛔ Sesi Tidak Valid\n&7IP berubah di tengah sesi."));
                event.setCancelled(true);
            }
        }
    }

    /**
     * Runs only when enabled in config, and only for players with garnozo.admin but without
     * garnozo.bypass.admin.
     */
    private void checkIPWhitelist(Player player) {
        if (!plugin.getConfig().getBoolean("adminprotect.ip-whitelist.enabled")) return;
        if (!player.hasPermission("garnozo.admin")) return;
        if (player.hasPermission("garnozo.bypass.admin")) return;

        String ip   = Utils.extractIP(player);
        String name = player.getName().toLowerCase();
        List<String> entries = plugin.getConfig().getStringList("adminprotect.ip-whitelist.entries");

        boolean foundEntry = false, ipAllowed = false;
        for (String entry : entries) {
            // Entries have the form name:ip. The split limit of 2 keeps any further colons, such
            // as those in an IPv6 address, inside the IP part.
            String[] parts = entry.split(":", 2);
            // Names are compared after lowercasing both sides, but the IP must match exactly. When
            // a name has several entries, any one matching IP is enough.
            if (parts.length < 2 || !parts[0].toLowerCase().equals(name)) continue;
            foundEntry = true;
            if (parts[1].equals(ip)) { ipAllowed = true; break; }
        }

        // A protected player with no entry is only warned about. No incident is logged and no kick
        // happens.
        if (!foundEntry) {
            plugin.getLogger().warning("[GarnoZo] Admin " + player.getName() + " tidak di IP whitelist. IP: " + ip);
            Utils.notifyAdmins("garnozo.notify", "&e[GarnoZo] &6" + player.getName() + " &7login tapi IP tidak di whitelist: &f" + ip);
            return;
        }

        if (!ipAllowed) {
            plugin.getLogger().warning("[GarnoZo] IP VIOLATION! Admin: " + player.getName() + " | IP: " + ip);
            Utils.notifyAdmins("garnozo.notify", "&4[GarnoZo] &c⚠ IP TIDAK DIIZINKAN! &6" + player.getName() + " dari &f" + ip);
            plugin.getIncidentLogManager().log("IP_VIOLATION", player.getName(), ip, "IP tidak di whitelist");
            // Only the action value "kick", in any case, kicks the player; a missing action gives
            // null and leaves the player connected. The kick is scheduled as a task instead of
            // being done inside the join handler.
            if ("kick".equalsIgnoreCase(plugin.getConfig().getString("adminprotect.ip-whitelist.action"))) {
                plugin.getServer().getScheduler().runTask(plugin, () ->
                        player.kick(Utils.colorize("&c⛔ IP Tidak Diizinkan\n&7IP &f" + ip + " &7tidak terdaftar.\n&fHubungi Owner.")));
            }
        }
    }
}
