// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Tasks wait for the server's ticks and run on its main thread; any thread may add one. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    /** A delay below one tick runs at the next tick. */
    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(nextId++, currentTick + Math.max(1, delay), task);
        tasks.add(scheduled);
        return scheduled;
    }

    public synchronized void cancelTask(int taskId) { tasks.removeIf(t -> t.id == taskId); }

    public synchronized long getCurrentTick() { return currentTick; }

    /** Advances one tick and returns the tasks now due, in the order they were added. */
    public synchronized List<Runnable> tick() {
        currentTick++;
        List<Runnable> due = new ArrayList<>();
        tasks.removeIf(t -> t.dueTick <= currentTick && due.add(t.task));
        return due;
    }
}
