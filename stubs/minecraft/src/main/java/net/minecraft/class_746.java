// Stand-in for Minecraft's class_746 (ClientPlayerEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** The sprint check: blindness blocks sprinting. */
    public boolean method_74047() {
        return !this.method_74025();
    }

    /** True when a blindness effect is present. */
    public boolean method_74025() {
        return method_6112(class_1294.field_5919) != null;
    }
}
