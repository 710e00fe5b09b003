// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit;

public final class WorldBorder {
    /**
     * Size and centre are fixed here; Paper's border can be resized and moved.
     */
    private final double size = 59999968.0D;

    /**
     * The border is a square of the given size centred on 0, 0.
     */
    public boolean isInside(Location location) {
        return Math.abs(location.getX()) <= size / 2.0D && Math.abs(location.getZ()) <= size / 2.0D;
    }
}
