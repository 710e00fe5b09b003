// Stand-in for Minecraft's class_1588 (HostileEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1588 extends class_1314 implements class_1569 {
    public class_1588(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
