// Stand-in for Minecraft's class_1408 (EntityNavigation): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1408 {
    public boolean stopped;

    /** stop */
    public void method_6340() {
        stopped = true;
    }
}
