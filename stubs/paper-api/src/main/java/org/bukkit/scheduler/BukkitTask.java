// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable task;
    final long period;
    long nextRunTick;
    private boolean cancelled;

    BukkitTask(Runnable task, long firstRunTick, long period) {
        this.task = task;
        this.nextRunTick = firstRunTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
