/*
 * Scans every plugin loaded on the server and flags names and states that match simple heuristics.
 * Each plugin is tested in turn against a configured substring blacklist, a very short name, a
 * long lowercase-alphanumeric name with fewer than two vowels, and a disabled state. Results go to
 * the console log and, when a sender is given, to that sender, while any findings also alert
 * holders of garnozo.notify and are recorded as a PLUGIN_SCAN incident. A null sender makes the
 * scan console-only.
 */
package com.garnozo.managers;

import com.garnozo.GarnoZoPlugin;
import com.garnozo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class PluginScannerManager {

    private final GarnoZoPlugin plugin;

    public PluginScannerManager(GarnoZoPlugin plugin) {
        this.plugin = plugin;
    }

    public void runScan(CommandSender sender) {
        List<String> blacklist = plugin.getConfig().getStringList("plugin-scanner.blacklist");
        Plugin[] all = plugin.getServer().getPluginManager().getPlugins();
        List<String[]> suspicious = new ArrayList<>();

        for (Plugin p : all) {
            String name = p.getName();
            String nameLower = name.toLowerCase();
            String ver = p.getDescription().getVersion();

            // Matching is a case-insensitive substring test, and only the first matching blacklist
            // word is recorded for each plugin.
            for (String bad : blacklist) {
                if (nameLower.contains(bad.toLowerCase())) {
                    suspicious.add(new String[]{name, "BLACKLIST:" + bad, ver});
                    break;
                }
            }

            // A blacklisted plugin is still checked here, so one plugin can add two rows; continue
            // skips the remaining checks.
            if (name.length() <= 2) { suspicious.add(new String[]{name, "NAMA_TERLALU_PENDEK", ver}); continue; }

            // The pattern runs on the lowercased name, so names with dashes, underscores or spaces
            // never reach the vowel test.
            if (name.length() >= 10 && nameLower.matches("[a-z0-9]+")) {
                long vowels = nameLower.chars().filter(c -> "aeiou".indexOf(c) >= 0).count();
                // "qwrtzplkmn" has ten characters and no vowels, so it is flagged; "essentialsx"
                // has four vowels and passes. The letter y is not counted as a vowel.
                if (vowels < 2) { suspicious.add(new String[]{name, "NAMA_RANDOM", ver}); continue; }
            }

            // Reached only when no earlier rule used continue.
            if (!p.isEnabled()) {
                suspicious.add(new String[]{name, "PLUGIN_DISABLED", ver});
            }
        }

        // This counts rows rather than distinct plugins, so a plugin flagged twice counts twice.
        int found = suspicious.size();
        // The total comes from getPlugins and therefore includes this plugin itself.
        plugin.getLogger().info("[GarnoZo] Scan selesai. " + all.length + " plugin. " + found + " mencurigakan.");

        if (sender != null) {
            sender.sendMessage(Utils.colorize("&6&l═══ Hasil Scan Plugin GarnoZo ═══"));
            sender.sendMessage(Utils.colorize("&7Total: &f" + all.length + " &7| Mencurigakan: &c" + found));
        }

        if (found > 0) {
            for (String[] e : suspicious) {
                plugin.getLogger().warning("[GarnoZo] >> " + e[0] + " " + e[2] + " | " + e[1]);
                if (sender != null) {
                    sender.sendMessage(Utils.colorize("&c⚠ &l" + e[0] + " &7" + e[2]));
                    sender.sendMessage(Utils.colorize("   &7Alasan: &e" + e[1]));
                }
            }
            Utils.notifyAdmins("garnozo.notify",
                "&4[&lGarnoZo&4] &cScan: &l" + found + " &cplugin mencurigakan! Ketik &f/scanplugins");
            // The incident uses "SERVER" as the player and "-" as the address because the scan is
            // not tied to a player.
            plugin.getIncidentLogManager().log("PLUGIN_SCAN", "SERVER", "-", found + " suspicious plugins");
        } else if (sender != null) {
            sender.sendMessage(Utils.colorize("&a✓ Tidak ada plugin mencurigakan!"));
        }
    }
}
