// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.StandInServer;

/** Set up by JavaPluginLoader, which reads plugin.yml and creates the main class. */
public abstract class JavaPlugin implements Plugin {
    private StandInServer server;
    private String name;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;
    boolean enabled;

    void init(StandInServer server, String name, PluginDescriptionFile description, URLClassLoader classLoader) {
        this.server = server;
        this.name = name;
        this.description = description;
        this.dataFolder = new File(server.getPluginsFolder(), name);
        this.classLoader = classLoader;
        // Only the record's raw message text is printed, so its level and any {0} parameters are
        // not shown or filled in as Bukkit's plug-in logger does.
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.print("[" + name + "] ", r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    @Override public String getName() { return name; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public boolean isEnabled() { return enabled; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }
    public PluginCommand getCommand(String name) { return server.getCommand(this, name); }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        // A jar without config.yml fails here with a NullPointerException, where Bukkit throws
        // IllegalArgumentException, and a failed copy throws instead of being logged.
        try (InputStream in = resource("config.yml").openStream()) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml over the jar's, loaded once. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            URL defaults = resource("config.yml");
            if (defaults != null) {
                try (InputStream in = defaults.openStream()) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(in));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return config;
    }

    /** A file of this plug-in's own jar or classes folder. */
    URL resource(String path) { return classLoader.findResource(path); }
}
