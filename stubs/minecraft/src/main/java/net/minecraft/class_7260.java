// Stand-in for Minecraft's class_7260 (WardenEntity): plain state only, for running the mod's mixins without the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_7260 extends class_1588 {
    /** Suspects and the anger at each. */
    public final Map<class_1297, Integer> anger = new HashMap<>();

    public class_7260(class_1937 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** tick: takes the attack target back from the brain's memory. */
    @Override
    public void method_5773() {
        Object remembered = method_18868().memories.get(class_4140.field_22355);
        if (remembered instanceof class_1309 living) {
            method_5980(living);
        }
    }

    /** removeSuspect */
    private void method_42211(class_1297 entity) {
        anger.remove(entity);
    }

    /** isValidTarget */
    public boolean method_42206(class_1297 entity) {
        return entity instanceof class_1309 && entity.method_5805();
    }

    /** addDarknessToClosePlayers: players within the range of the position get darkness. */
    public static void method_42204(class_3218 world, class_243 pos, class_1297 source, int range) {
        for (class_1297 entity : world.entities) {
            double dx = entity.x - pos.x;
            double dy = entity.y - pos.y;
            double dz = entity.z - pos.z;
            if (entity instanceof class_1657 player && dx * dx + dy * dy + dz * dz <= range * range) {
                player.effects.put(class_1294.field_38092, new class_1293(class_1294.field_38092, 260, 0, false, false, true));
            }
        }
    }

    /** increaseAngerAt */
    public void method_42213(class_1297 entity) {
        method_42212(entity, 35, true);
    }

    /** increaseAngerAt, detailed */
    public void method_42212(class_1297 entity, int amount, boolean listening) {
        // This sums without a cap or a target check, while the game's Warden caps anger at 150 and
        // ignores invalid targets.
        anger.merge(entity, amount, Integer::sum);
    }

    /** updateAttackTarget: remembers the target in the brain and sets it. */
    public void method_43274(class_1309 target) {
        method_18868().memories.put(class_4140.field_22355, target);
        method_5980(target);
    }
}
