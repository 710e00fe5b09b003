package com.alvano.hostilityinverted;

import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1439;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1569;
import net.minecraft.class_1646;

/**
 * The rules the mod's mixins share: which mobs have their hostility inverted, and which village
 * defender such a mob turns to instead of a player.
 */
public final class HostilityInvertedMod {
    private static final double VILLAGE_DEFENDER_SCAN_RANGE = 24.0D;
    /**
     * Squared once so the loop can compare against it directly: 24 × 24 = 576.
     */
    private static final double VILLAGE_DEFENDER_SCAN_RANGE_SQUARED = VILLAGE_DEFENDER_SCAN_RANGE * VILLAGE_DEFENDER_SCAN_RANGE;

    private HostilityInvertedMod() {
    }

    /**
     * A mob is inverted hostile if it is a monster (class_1569), except the Wither and the Ender
     * Dragon: those bosses stay hostile against players. The warden counts as inverted.
     */
    public static boolean isInvertedHostileMob(class_1308 mob) {
        if (!(mob instanceof class_1569)) {
            return false;
        }

        // Bosses remain hostile against players.
        return !(mob instanceof class_1528 || mob instanceof class_1510);
    }

    /**
     * Finds the nearest living villager or iron golem within 24 blocks of the mob; of several at
     * the same distance, the last one found wins. Returns null when there is none.
     */
    public static class_1309 findClosestVillageDefenderTarget(class_1308 mob) {
        List<class_1309> defenders = mob.method_37908().method_8390(
                class_1309.class,
                mob.method_5829().method_1014(VILLAGE_DEFENDER_SCAN_RANGE),
                living -> (living instanceof class_1646 || living instanceof class_1439)
                        && living.method_5805()
                        && !living.method_29504());

        class_1309 closest = null;
        // Starting at the limit rather than at infinity makes it a cutoff. A candidate the query
        // returned beyond it is never chosen, and if nothing is left the result stays null.
        double closestDistance = VILLAGE_DEFENDER_SCAN_RANGE_SQUARED;
        for (class_1309 defender : defenders) {
            double distance = mob.method_5858(defender);
            // A candidate at exactly the limit also passes, which is what lets a defender 24
            // blocks away still be picked.
            if (distance <= closestDistance) {
                closestDistance = distance;
                closest = defender;
            }
        }

        return closest;
    }
}
