// Stand-in for Minecraft's class_1439 (IronGolemEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1439 extends class_1314 {
    public class_1439(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
