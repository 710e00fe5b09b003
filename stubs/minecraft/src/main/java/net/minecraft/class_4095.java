// Stand-in for Minecraft's class_4095 (Brain): a plain memory map, for running the mod's mixins without the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4095 {
    public final Map<class_4140, Object> memories = new HashMap<>();

    /** forget */
    public void method_18875(class_4140 type) {
        memories.remove(type);
    }
}
