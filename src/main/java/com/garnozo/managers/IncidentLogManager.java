/*
 * Keeps a capped in-memory list of incident lines for paged viewing, and also appends every line
 * to incidents.log in the plugin data folder. log builds one timestamped, pipe-separated line,
 * adds it to the list, drops the oldest entry once the configured cap is passed, and then appends
 * the line to the file. The paging and count methods read only the in-memory list, so they start
 * empty after a restart while the file keeps its full history.
 */
package com.garnozo.managers;

import com.garnozo.GarnoZoPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IncidentLogManager {

    private final GarnoZoPlugin plugin;
    /**
     * Entries are held oldest first, so index 0 is always the one trimmed and the one shown first
     * on page 1.
     */
    private final List<String> logEntries = Collections.synchronizedList(new ArrayList<>());
    private final File logFile;
    private final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    public IncidentLogManager(GarnoZoPlugin plugin) {
        this.plugin = plugin;
        this.logFile = new File(plugin.getDataFolder(), "incidents.log");
        plugin.getDataFolder().mkdirs();
    }

    public void log(String type, String playerName, String ip, String detail) {
        String entry = "[" + LocalDateTime.now().format(fmt) + "] " + type
            + " | " + playerName + " | " + ip + " | " + detail;

        // The cap is read from config on every call, so a changed value applies from the next
        // entry.
        int max = plugin.getConfig().getInt("adminprotect.action-log.max-entries", 100);
        logEntries.add(entry);
        // At most one entry is removed per call, so with max 100 the 101st entry pushes out the
        // first.
        if (logEntries.size() > max) logEntries.remove(0);

        // The writer opens in append mode and the file has no cap; a write failure only logs a
        // warning and the entry stays in memory.
        try (PrintWriter pw = new PrintWriter(new FileWriter(logFile, true))) {
            pw.println(entry);
        } catch (IOException e) {
            plugin.getLogger().warning("[GarnoZo] Gagal tulis log: " + e.getMessage());
        }
    }

    /**
     * Pages are 1-based with 8 entries each, so page 2 covers entries 8 to 15. A page before the
     * first or past the end returns an empty list.
     */
    public List<String> getPage(int page) {
        int perPage = 8;
        int start = (page - 1) * perPage;
        int end = Math.min(start + perPage, logEntries.size());
        // The range check comes after end is computed; page 0 gives start -8 and returns empty.
        if (start < 0 || start >= logEntries.size()) return Collections.emptyList();
        return new ArrayList<>(logEntries.subList(start, end));
    }

    /**
     * Rounds up, so 17 entries give 3 pages and 0 entries give 0 pages.
     */
    public int getTotalPages() { return (int) Math.ceil(logEntries.size() / 8.0); }
    public int getTotalEntries() { return logEntries.size(); }
}
