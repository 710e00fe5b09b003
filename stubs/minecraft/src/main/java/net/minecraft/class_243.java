// Stand-in for Minecraft's class_243 (Vec3d): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_243 {
    public final double x;
    public final double y;
    public final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
