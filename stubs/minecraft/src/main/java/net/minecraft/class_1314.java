// Stand-in for Minecraft's class_1314 (PathAwareEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1314 extends class_1308 {
    public final class_1408 navigation = new class_1408();

    public class_1314(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** getNavigation */
    public class_1408 method_5942() {
        return navigation;
    }
}
