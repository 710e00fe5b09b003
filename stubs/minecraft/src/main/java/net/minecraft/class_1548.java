// Stand-in for Minecraft's class_1548 (CreeperEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1548 extends class_1588 {
    public int fuseSpeed;

    public class_1548(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** setFuseSpeed */
    public void method_7005(int fuseSpeed) {
        this.fuseSpeed = fuseSpeed;
    }
}
