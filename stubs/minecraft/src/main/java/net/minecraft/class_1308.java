// Stand-in for Minecraft's class_1308 (MobEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1309 target;
    public boolean attacking;

    public class_1308(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** setTarget */
    public void method_5980(class_1309 target) {
        this.target = target;
    }

    /** getTarget */
    public class_1309 method_5968() {
        return target;
    }

    /** setAttacking */
    public void method_19540(boolean attacking) {
        this.attacking = attacking;
    }
}
