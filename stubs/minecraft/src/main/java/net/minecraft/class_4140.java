// Stand-in for Minecraft's class_4140 (MemoryModuleType): identities only, for running the mod's mixins without the game.
package net.minecraft;

public final class class_4140 {
    /** ATTACK_TARGET */
    public static final class_4140 field_22355 = new class_4140();
    public static final class_4140 field_22333 = new class_4140();
    public static final class_4140 field_18452 = new class_4140();

    private class_4140() {
    }
}
