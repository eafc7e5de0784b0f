/*
 * Gates admin players behind a numeric PIN whose SHA-256 hash is stored per UUID in pins.yml,
 * while session state lives only in memory maps. startSession marks the player unauthenticated
 * and, one second later, either asks for a new PIN or asks for the existing one and schedules a
 * kick if it is not entered in time. verifyPin and setPin mark the session authenticated and
 * cancel that kick, and endSession clears all per-player state. requiresProtection decides which
 * players should go through this flow.
 */
package com.garnozo.managers;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.title.Title;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PinManager {

    private final GarnoZoPlugin plugin;
    private final File pinDataFile;
    /**
     * Not final because it is assigned by loadPinData during construction; all PIN reads and
     * writes go through this object.
     */
    private FileConfiguration pinData;

    /**
     * A missing key counts as not authenticated, as isAuthenticated returns false by default.
     */
    private final Map<UUID, Boolean> authenticated = new ConcurrentHashMap<>();
    /**
     * Counts wrong PIN entries in the current session; it is reset to 0 by startSession and by a
     * correct PIN.
     */
    private final Map<UUID, Integer> attempts = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastAuthTime = new ConcurrentHashMap<>();
    private final Map<UUID, String> sessionIP = new ConcurrentHashMap<>();
    /**
     * Holds the scheduler id of the pending timeout kick so a successful login or endSession can
     * cancel it.
     */
    private final Map<UUID, Integer> timeoutTasks = new ConcurrentHashMap<>();

    public PinManager(GarnoZoPlugin plugin) {
        this.plugin = plugin;
        this.pinDataFile = new File(plugin.getDataFolder(), "pins.yml");
        loadPinData();
    }

    /**
     * Creates the data folder and an empty pins.yml when absent; a creation failure is only logged
     * and loading still goes ahead.
     */
    private void loadPinData() {
        try {
            plugin.getDataFolder().mkdirs();
            if (!pinDataFile.exists()) pinDataFile.createNewFile();
        } catch (IOException e) {
            plugin.getLogger().severe("[GarnoZo] Gagal membuat pins.yml: " + e.getMessage());
        }
        pinData = YamlConfiguration.loadConfiguration(pinDataFile);
    }

    /**
     * Writes the whole PIN config to disk; on failure the change remains in memory only.
     */
    private void savePinData() {
        try { pinData.save(pinDataFile); }
        catch (IOException e) { plugin.getLogger().severe("[GarnoZo] Gagal simpan pins.yml: " + e.getMessage()); }
    }

    /**
     * The bypass permission overrides the admin permission, so only holders of garnozo.admin
     * without bypass need a PIN.
     */
    public boolean requiresProtection(Player player) {
        // With the PIN feature off in config, no player needs a PIN regardless of permissions.
        if (!plugin.getConfig().getBoolean("adminprotect.pin.enabled")) return false;
        if (player.hasPermission("garnozo.bypass.admin")) return false;
        return player.hasPermission("garnozo.admin");
    }

    public void startSession(Player player) {
        UUID uuid = player.getUniqueId();
        authenticated.put(uuid, false);
        attempts.put(uuid, 0);
        sessionIP.put(uuid, Utils.extractIP(player));

        // The 20-tick delay is one second at the normal tick rate; the player is re-checked as
        // online because they may leave in that second.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            // A player without a PIN only gets the setup prompt, which schedules no timeout kick.
            if (!hasPin(uuid)) promptSetupPin(player);
            else requestPin(player);
        }, 20L);
    }

    /**
     * Clears all four state maps and cancels any pending timeout kick for the UUID.
     */
    public void endSession(UUID uuid) {
        authenticated.remove(uuid);
        attempts.remove(uuid);
        lastAuthTime.remove(uuid);
        sessionIP.remove(uuid);
        cancelTimeout(uuid);
    }

    private void requestPin(Player player) {
        UUID uuid = player.getUniqueId();
        int timeout = plugin.getConfig().getInt("adminprotect.pin.timeout-seconds", 30);

        player.showTitle(Title.title(
            Utils.colorize("&6🔐 VERIFIKASI ADMIN"),
            Utils.colorize("&7Ketik /cspin <PIN kamu>")
        ));

        Utils.msg(player, "&6&l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        Utils.msg(player, "&6🔐 &lVERIFIKASI GarnoZo");
        Utils.msg(player, "&fMasukkan PIN: &e/cspin <PIN>");
        Utils.msg(player, "&7Waktu: &f" + timeout + " detik");
        Utils.msg(player, "&6&l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

        int taskId = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Authentication is checked when the task fires, so a PIN entered in time leaves the
            // player alone even if cancellation did not happen.
            if (player.isOnline() && !isAuthenticated(uuid)) {
                plugin.getLogger().warning("[GarnoZo] TIMEOUT PIN >> " + player.getName());
                notifyAdmins("TIMEOUT PIN", player.getName(), "Tidak input PIN dalam " + timeout + "s");
                player.kick(Utils.colorize("&c⛔ Sesi Berakhir\n&7Tidak memasukkan PIN dalam &f" + timeout + " detik."));
            }
        }, timeout * 20L).getTaskId();

        timeoutTasks.put(uuid, taskId);
    }

    private void promptSetupPin(Player player) {
        Utils.msg(player, "&c&l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        Utils.msg(player, "&6⚠ &lSETUP PIN DIPERLUKAN");
        Utils.msg(player, "&fBelum punya PIN. Buat sekarang:");
        Utils.msg(player, "&e/cspin set <6 digit angka>");
        Utils.msg(player, "&c&l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    public boolean verifyPin(Player player, String inputPin) {
        UUID uuid = player.getUniqueId();
        int maxAtt = plugin.getConfig().getInt("adminprotect.pin.max-attempts", 3);
        // Hashes are keyed as "pins.<uuid>", and the same path is used by set, change, reset and
        // hasPin.
        String stored = pinData.getString("pins." + uuid);

        if (stored == null) {
            Utils.msg(player, "&cBelum setup PIN. Gunakan /cspin set <pin>");
            return false;
        }

        // The input is hashed and compared as a string with the stored hash.
        if (Utils.sha256(inputPin).equals(stored)) {
            authenticated.put(uuid, true);
            lastAuthTime.put(uuid, System.currentTimeMillis());
            attempts.put(uuid, 0);
            cancelTimeout(uuid);

            player.showTitle(Title.title(
                Utils.colorize("&a✓ TERVERIFIKASI"),
                Utils.colorize("&7Selamat datang, " + player.getName())
            ));
            Utils.msg(player, "&a✓ &lPIN benar! Akses admin aktif.");
            plugin.getLogger().info("[GarnoZo] Auth OK: " + player.getName() + " | " + Utils.extractIP(player));
            notifyAdmins("LOGIN SUKSES", player.getName(), "Verifikasi PIN dari " + Utils.extractIP(player));
            return true;
        } else {
            // merge starts a missing count at 1 and otherwise adds one, returning the new total.
            int att = attempts.merge(uuid, 1, Integer::sum);
            // With max 3 and a first wrong entry, att is 1 and the message shows 2 remaining.
            Utils.msg(player, "&c❌ PIN salah! Sisa: &f" + (maxAtt - att));
            notifyAdmins("GAGAL PIN", player.getName(), "PIN salah - percobaan ke-" + att);

            // The third wrong PIN under the default max gives att 3, which meets the limit and
            // kicks the player.
            if (att >= maxAtt) {
                notifyAdmins("KICK PAKSA", player.getName(), "Terlalu banyak PIN salah (" + att + "x)");
                player.kick(Utils.colorize("&c⛔ Terlalu banyak PIN salah.\n&7Di-kick untuk keamanan."));
            }
            return false;
        }
    }

    public boolean setPin(Player player, String newPin) {
        UUID uuid = player.getUniqueId();
        int len = plugin.getConfig().getInt("adminprotect.pin.length", 6);
        // With length 6, "12345" fails the length check and "12a456" fails the digits-only
        // pattern.
        if (newPin.length() != len || !newPin.matches("[0-9]+")) {
            Utils.msg(player, "&cPIN harus &f" + len + " &cdigit angka!");
            return false;
        }
        // Refuses to overwrite an existing PIN; changePin is the path for replacing one.
        if (hasPin(uuid)) {
            Utils.msg(player, "&cSudah punya PIN. Gunakan /cspin change <lama> <baru>");
            return false;
        }
        pinData.set("pins." + uuid, Utils.sha256(newPin));
        savePinData();
        // Setting a first PIN also counts as logging in for this session and removes the pending
        // timeout kick.
        authenticated.put(uuid, true);
        lastAuthTime.put(uuid, System.currentTimeMillis());
        cancelTimeout(uuid);
        Utils.msg(player, "&a✓ PIN berhasil diset! Jangan beritahu siapapun.");
        plugin.getLogger().info("[GarnoZo] Admin " + player.getName() + " set PIN.");
        return true;
    }

    public boolean changePin(Player player, String oldPin, String newPin) {
        UUID uuid = player.getUniqueId();
        String stored = pinData.getString("pins." + uuid);
        if (stored == null) { Utils.msg(player, "&cBelum punya PIN."); return false; }
        // The old PIN is checked before the new one is validated; wrong guesses here are not
        // counted in attempts.
        if (!Utils.sha256(oldPin).equals(stored)) { Utils.msg(player, "&c❌ PIN lama tidak cocok!"); return false; }
        int len = plugin.getConfig().getInt("adminprotect.pin.length", 6);
        if (newPin.length() != len || !newPin.matches("[0-9]+")) {
            Utils.msg(player, "&cPIN baru harus &f" + len + " &cdigit angka!"); return false;
        }
        pinData.set("pins." + uuid, Utils.sha256(newPin));
        savePinData();
        Utils.msg(player, "&a✓ PIN berhasil diubah!");
        return true;
    }

    public void resetPin(UUID uuid) {
        // Setting the path to null removes the stored hash, so hasPin turns false and the next
        // session asks for setup.
        pinData.set("pins." + uuid, null);
        savePinData();
        endSession(uuid);
    }

    public boolean isAuthenticated(UUID uuid) { return authenticated.getOrDefault(uuid, false); }
    public boolean hasPin(UUID uuid) { return pinData.contains("pins." + uuid); }
    /**
     * A UUID with no session gives "unknown", and getLastAuthTime gives 0.
     */
    public String getSessionIP(UUID uuid) { return sessionIP.getOrDefault(uuid, "unknown"); }
    public long getLastAuthTime(UUID uuid) { return lastAuthTime.getOrDefault(uuid, 0L); }

    private void cancelTimeout(UUID uuid) {
        // The id is removed before cancelling, so a second call finds nothing and does no work.
        Integer tid = timeoutTasks.remove(uuid);
        if (tid != null) plugin.getServer().getScheduler().cancelTask(tid);
    }

    private void notifyAdmins(String type, String name, String detail) {
        // Types containing GAGAL or KICK are shown in red and all others in green, so "TIMEOUT
        // PIN" appears green.
        String color = type.contains("GAGAL") || type.contains("KICK") ? "&c" : "&a";
        Utils.notifyAdmins("garnozo.notify",
            "&8[&lGarnoZo&8] " + color + type + " &r→ &6" + name + " &7| &f" + detail);
    }
}
