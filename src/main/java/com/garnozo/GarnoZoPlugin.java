/*
 * Bukkit entry point that wires the plugin together. onEnable stores a static self-reference,
 * writes the default config, builds six managers, then registers six event listeners and seven
 * command executors, and may schedule one delayed plugin scan. Listeners and commands are handed
 * the plugin and reach the managers only through the getters here, so the managers must exist
 * before registration. Every component shares these single manager instances. On disable, only the
 * VPN manager is shut down.
 */
package com.garnozo;

import com.garnozo.commands.AdminIPCommand;
import com.garnozo.commands.AdminPinCommand;
import com.garnozo.commands.AntiSpamCommand;
import com.garnozo.commands.AntiVPNCommand;
import com.garnozo.commands.IncidentLogCommand;
import com.garnozo.commands.OpCheckCommand;
import com.garnozo.commands.ScanPluginsCommand;
import com.garnozo.listeners.AdminProtectListener;
import com.garnozo.listeners.AntiBypassListener;
import com.garnozo.listeners.AntiSpamListener;
import com.garnozo.listeners.AntiVPNListener;
import com.garnozo.listeners.BlockCommandListener;
import com.garnozo.listeners.OpMonitorListener;
import com.garnozo.managers.IncidentLogManager;
import com.garnozo.managers.OpMonitorManager;
import com.garnozo.managers.PinManager;
import com.garnozo.managers.PluginScannerManager;
import com.garnozo.managers.SpamManager;
import com.garnozo.managers.VPNManager;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class GarnoZoPlugin extends JavaPlugin {

    /**
     * Static handle returned by getInstance; it stays null until onEnable runs.
     */
    private static GarnoZoPlugin instance;

    /**
     * The manager fields stay null until onEnable assigns them, so a getter called earlier returns
     * null.
     */
    private VPNManager          vpnManager;
    private SpamManager         spamManager;
    private PinManager          pinManager;
    private OpMonitorManager    opMonitorManager;
    private PluginScannerManager pluginScannerManager;
    private IncidentLogManager  incidentLogManager;

    @Override
    public void onEnable() {
        // Assigned first so that anything constructed below can already reach the plugin through
        // getInstance.
        instance = this;
        // Writes the bundled config.yml only if none exists yet, so the getConfig reads further
        // down find the keys it ships with.
        saveDefaultConfig();

        getLogger().info("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        getLogger().info("║    GarnoZo v1.0.0 Loading   ║");
        getLogger().info("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");

        // ── Managers — IncidentLog dibuat paling awal ──
        incidentLogManager    = new IncidentLogManager(this);
        // All managers are built before registerListeners and registerCommands, so a listener or
        // command calling a getter never sees null.
        vpnManager            = new VPNManager(this);
        spamManager           = new SpamManager(this);
        pinManager            = new PinManager(this);
        opMonitorManager      = new OpMonitorManager(this);
        pluginScannerManager  = new PluginScannerManager(this);

        registerListeners();
        registerCommands();

        // ── Startup Scanner ───────────────────────────────────────
        if (getConfig().getBoolean("plugin-scanner.scan-on-startup")) {
            // Converts seconds to server ticks at 20 ticks per second; a missing key falls back to
            // 5, giving 5 × 20 = 100 ticks.
            int delay = getConfig().getInt("plugin-scanner.startup-delay-seconds", 5) * 20;
            // Runs once on the main server thread after the delay, passing null as the sender,
            // whereas /scanplugins passes the player or console that issued it.
            getServer().getScheduler().runTaskLater(this,
                    () -> pluginScannerManager.runScan(null), delay);
        }

        getLogger().info("✓ AntiBypass      aktif");
        getLogger().info("✓ AntiVPN         aktif");
        getLogger().info("✓ AntiSpam        aktif");
        getLogger().info("✓ BlockCommand    aktif");
        getLogger().info("✓ PluginScanner   aktif");
        getLogger().info("✓ AdminProtect    aktif");
        getLogger().info("GarnoZo berhasil diaktifkan!");
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before the VPN manager was created; no
        // other manager is shut down here.
        if (vpnManager != null) vpnManager.shutdown();
        getLogger().info("GarnoZo dinonaktifkan.");
    }

    /**
     * Each listener is registered with this plugin as its owner, so Bukkit drops them when the
     * plugin is disabled.
     */
    private void registerListeners() {
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new AntiBypassListener(this),  this);
        pm.registerEvents(new AntiVPNListener(this),     this);
        pm.registerEvents(new AntiSpamListener(this),    this);
        pm.registerEvents(new BlockCommandListener(this),this);
        pm.registerEvents(new AdminProtectListener(this),this);
        pm.registerEvents(new OpMonitorListener(this),   this);
    }

    /**
     * Each name must be declared in plugin.yml, because getCommand returns null for an undeclared
     * command and the setExecutor call would then throw during enable.
     */
    private void registerCommands() {
        getCommand("scanplugins").setExecutor(new ScanPluginsCommand(this));
        getCommand("cspin").setExecutor(new AdminPinCommand(this));
        getCommand("csip").setExecutor(new AdminIPCommand(this));
        getCommand("opcheck").setExecutor(new OpCheckCommand(this));
        getCommand("cslog").setExecutor(new IncidentLogCommand(this));
        getCommand("csspam").setExecutor(new AntiSpamCommand(this));
        getCommand("csvpn").setExecutor(new AntiVPNCommand(this));
    }

    // ── Getters ──────────────────────────────────────────────────

    public static GarnoZoPlugin getInstance() { return instance; }
    public VPNManager          getVpnManager()           { return vpnManager; }
    public SpamManager         getSpamManager()          { return spamManager; }
    public PinManager          getPinManager()           { return pinManager; }
    public OpMonitorManager    getOpMonitorManager()     { return opMonitorManager; }
    public PluginScannerManager getPluginScannerManager(){ return pluginScannerManager; }
    public IncidentLogManager  getIncidentLogManager()   { return incidentLogManager; }
    /**
     * Reads the config on every call, so a reloaded value takes effect without a restart; it
     * defaults to false when the key is absent.
     */
    public boolean isDebug() { return getConfig().getBoolean("debug", false); }
    public void debug(String msg) {
        if (isDebug()) getLogger().info("[DEBUG] " + msg);
    }
}
