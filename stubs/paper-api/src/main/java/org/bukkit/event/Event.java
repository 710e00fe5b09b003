// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.event;

/**
 * Every event here can be cancelled; handlers marked ignoreCancelled then no longer see it.
 */
public class Event {
    /**
     * In Paper only events implementing Cancellable carry this flag.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
