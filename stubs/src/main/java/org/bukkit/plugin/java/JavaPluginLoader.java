// Stand-in for the Paper server's plug-in loader (see README.md).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

public final class JavaPluginLoader {
    private JavaPluginLoader() {}

    /** Loads the plug-in in a jar or a classes folder: reads its plugin.yml and creates its main class. */
    public static JavaPlugin load(File jarOrFolder, StandInServer server) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jarOrFolder.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException("no plugin.yml in " + jarOrFolder);
        Map<String, Object> desc;
        try (InputStream in = yml.openStream()) {
            desc = new Yaml().load(in);
        }
        // plugin.yml is not checked: a missing main or name is not refused as Paper's loader
        // refuses it, and depend, softdepend and api-version are ignored.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) desc.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, (String) desc.get("name"), new PluginDescriptionFile(String.valueOf(desc.get("version"))), loader);
        server.declare(plugin, section(desc, "commands"), section(desc, "permissions"));
        return plugin;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Map<String, Object> desc, String key) {
        return desc.get(key) instanceof Map<?, ?> map ? (Map<String, Map<String, Object>>) map : Map.of();
    }

    /** Runs onEnable; a plug-in whose onEnable throws is logged, then disabled through onDisable. */
    public static void enable(JavaPlugin plugin) {
        plugin.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().severe("Error enabling " + plugin.getName() + ": " + t);
            disable(plugin);
        }
    }

    public static void disable(JavaPlugin plugin) {
        if (!plugin.enabled) return;
        plugin.enabled = false;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            plugin.getLogger().severe("Error disabling " + plugin.getName() + ": " + t);
        }
    }
}
