// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Tasks run on server ticks; a cancelled task is dropped.
 */
public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    /**
     * Plugin is ignored; Bukkit rejects a disabled plugin.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, Bukkit.getCurrentTick() + Math.max(1L, delay), Math.max(1L, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public void mainThreadHeartbeat(int currentTick) {
        tasks.removeIf(BukkitTask::isCancelled);
        for (BukkitTask scheduled : List.copyOf(tasks)) {
            if (!scheduled.isCancelled() && currentTick >= scheduled.nextRunTick) {
                scheduled.nextRunTick = currentTick + scheduled.period;
                scheduled.task.run();
            }
        }
    }
}
