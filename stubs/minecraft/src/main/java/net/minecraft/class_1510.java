// Stand-in for Minecraft's class_1510 (EnderDragonEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1510 extends class_1308 implements class_1569 {
    public class_1510(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
