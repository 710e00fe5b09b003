// Stand-in for Minecraft's class_1294 (StatusEffects): the two effects used, for running the mod's mixins without the game.
package net.minecraft;

public final class class_1294 {
    /** BLINDNESS */
    public static final class_1291 field_5919 = new class_1291();
    /** DARKNESS, given by the warden's pulse. */
    public static final class_1291 field_38092 = new class_1291();

    private class_1294() {
    }
}
