// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.util;

public final class BoundingBox {
    private final double widthX;
    private final double height;

    public BoundingBox(double widthX, double height) {
        this.widthX = widthX;
        this.height = height;
    }

    public double getWidthX() {
        return widthX;
    }

    public double getHeight() {
        return height;
    }
}
