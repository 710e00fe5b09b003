/*
 * Checks the two shared rules directly: which mobs count as inverted, and how the defender search
 * handles range, distance, ties and dead or no-longer-alive entities. Each test starts with a
 * fresh world and a creeper at the origin.
 */
package com.alvano.hostilityinverted;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1439;
import net.minecraft.class_1548;
import net.minecraft.class_1646;
import net.minecraft.class_3218;
import net.minecraft.class_7260;

import org.junit.jupiter.api.Test;

class HostilityInvertedModTest {
    private final class_3218 world = new class_3218();
    private final class_1548 creeper = new class_1548(world, 0.0D, 64.0D, 0.0D);

    @Test
    void monstersButTheBossesAreInverted() {
        assertTrue(HostilityInvertedMod.isInvertedHostileMob(creeper));
        // The class_7260 counts as inverted, while the golem does not, because only class_1569
        // monsters pass the check.
        assertTrue(HostilityInvertedMod.isInvertedHostileMob(new class_7260(world, 0.0D, 64.0D, 0.0D)));
        assertFalse(HostilityInvertedMod.isInvertedHostileMob(new class_1439(world, 0.0D, 64.0D, 0.0D)));
    }

    @Test
    void defenderSearchReachesExactly24Blocks() {
        // At 24 blocks the squared distance is 576, equal to the limit, so the <= comparison
        // admits it.
        class_1646 villager = new class_1646(world, 24.0D, 64.0D, 0.0D);
        assertSame(villager, HostilityInvertedMod.findClosestVillageDefenderTarget(creeper));

        // At 24.01 blocks the squared distance is about 576.48, so the villager is left out;
        // moving it after creation shows that the search reads current positions.
        villager.x = 24.01D;
        assertNull(HostilityInvertedMod.findClosestVillageDefenderTarget(creeper));
    }

    @Test
    void nearestLivingDefenderWins() {
        // This second creeper is nearer, 1 block away, but it is no defender, so the filter skips
        // it.
        new class_1548(world, 1.0D, 64.0D, 0.0D);
        class_1646 villager = new class_1646(world, 10.0D, 64.0D, 0.0D);
        class_1439 golem = new class_1439(world, 0.0D, 64.0D, 5.0D);
        assertSame(golem, HostilityInvertedMod.findClosestVillageDefenderTarget(creeper));

        // Once the golem is marked dead, the villager at squared distance 100 is the only
        // candidate left.
        golem.dead = true;
        assertSame(villager, HostilityInvertedMod.findClosestVillageDefenderTarget(creeper));

        // At -10 this golem ties the villager at squared distance 100; under <= the later entry
        // wins, and the test expects the golem created after the villager.
        class_1439 tiedGolem = new class_1439(world, -10.0D, 64.0D, 0.0D);
        assertSame(tiedGolem, HostilityInvertedMod.findClosestVillageDefenderTarget(creeper));
        tiedGolem.alive = false;
        assertSame(villager, HostilityInvertedMod.findClosestVillageDefenderTarget(creeper));
    }
}
