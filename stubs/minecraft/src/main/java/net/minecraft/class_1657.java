// Stand-in for Minecraft's class_1657 (PlayerEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
