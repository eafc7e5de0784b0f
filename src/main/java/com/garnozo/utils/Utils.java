package com.garnozo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Shared helpers for messages, addresses and PIN hashes.
 */
public final class Utils {

    private Utils() {}

    public static void msg(Player player, String text) {
        player.sendMessage(colorize(text));
    }

    /**
     * Reads both "&" and "§" colour codes; VPNManager passes "§", everything else "&".
     */
    public static Component colorize(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text.replace('&', '§'));
    }

    public static void notifyAdmins(String permission, String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission(permission)) msg(p, message);
        }
    }

    /**
     * The address as text, or "unknown" when the player has none.
     */
    public static String extractIP(Player player) {
        if (player.getAddress() == null || player.getAddress().getAddress() == null) return "unknown";
        return player.getAddress().getAddress().getHostAddress();
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes.
     */
    public static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
