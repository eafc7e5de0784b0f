// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.scheduler;

public class BukkitTask {
    final int id;
    final long dueTick;
    final Runnable task;

    BukkitTask(int id, long dueTick, Runnable task) {
        this.id = id;
        this.dueTick = dueTick;
        this.task = task;
    }

    public int getTaskId() { return id; }
}
