// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Nested maps read and written by dotted paths; a path missing here is read from the defaults. */
public abstract class FileConfiguration {
    private final Map<String, Object> root;
    private FileConfiguration defaults;

    protected FileConfiguration(Map<String, Object> root) { this.root = root; }

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? ((Map<String, Object>) map).get(key) : null;
        }
        // When a path is missing, the stub reads it from the defaults even in the getters given an
        // explicit default. Bukkit's getters with an explicit default return that argument and
        // skip the defaults.
        return node == null && defaults != null ? defaults.find(path) : node;
    }

    public boolean contains(String path) { return find(path) != null; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return find(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def) { return find(path) instanceof Number n ? n.intValue() : def; }
    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = find(path);
        return value == null ? def : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (find(path) instanceof List<?> values) values.forEach(v -> { if (v != null) list.add(v.toString()); });
        return list;
    }

    /** A null value removes the path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }

    /**
     * Bukkit creates missing parent folders before saving, while this stub writes straight to the
     * path.
     */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root), StandardCharsets.UTF_8);
    }
}
