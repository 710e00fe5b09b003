// Stand-in for Minecraft's class_1528 (WitherEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1528 extends class_1588 {
    public class_1528(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
