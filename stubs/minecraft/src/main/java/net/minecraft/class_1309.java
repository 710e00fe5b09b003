// Stand-in for Minecraft's class_1309 (LivingEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    public class_1309 attacker;
    public boolean dead;
    public final Map<class_1291, class_1293> effects = new HashMap<>();
    public final class_4095 brain = new class_4095();

    public class_1309(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** canTarget */
    public boolean method_18395(class_1309 target) {
        return true;
    }

    /** setAttacker */
    public void method_6015(class_1309 attacker) {
        this.attacker = attacker;
    }

    /** getAttacker */
    public class_1309 method_6065() {
        return attacker;
    }

    /** getStatusEffect */
    public class_1293 method_6112(class_1291 effect) {
        return effects.get(effect);
    }

    /** getBrain */
    public class_4095 method_18868() {
        return brain;
    }

    /** isDead */
    public boolean method_29504() {
        return dead;
    }
}
