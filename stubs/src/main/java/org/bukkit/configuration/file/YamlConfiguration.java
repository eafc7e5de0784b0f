// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> root) { super(root); }

    /** A missing, empty or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return load(reader);
        } catch (IOException e) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    public static YamlConfiguration loadConfiguration(InputStream in) {
        return load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private static YamlConfiguration load(Reader reader) {
        // Malformed YAML, or a top level that is not a map, throws from here; Bukkit logs such a
        // file and returns an empty configuration instead.
        Map<String, Object> root = new Yaml().load(reader);
        return new YamlConfiguration(root == null ? new LinkedHashMap<>() : root);
    }
}
