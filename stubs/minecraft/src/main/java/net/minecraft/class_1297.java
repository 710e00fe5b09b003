// Stand-in for Minecraft's class_1297 (Entity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1297 {
    public class_1937 world;
    public double x;
    public double y;
    public double z;
    public double width = 0.6D;
    public double height = 1.8D;
    /** False once removed from the world. */
    public boolean alive = true;

    public class_1297(class_1937 world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        world.entities.add(this);
    }

    /** tick */
    public void method_5773() {
    }

    /** getWorld */
    public class_1937 method_37908() {
        return world;
    }

    /** getBoundingBox: width around the position, height above it. */
    public class_238 method_5829() {
        double half = width / 2.0D;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    /** squaredDistanceTo */
    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive */
    public boolean method_5805() {
        return alive;
    }
}
