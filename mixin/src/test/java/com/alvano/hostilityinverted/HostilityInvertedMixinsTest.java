/*
 * Checks the hostility rules once they are applied to game classes. Inverted monsters such as the
 * creeper drop a player as target and turn to the nearest villager or golem, or go idle when none
 * is in range. They also ignore player hits and refuse attack posture while a player is involved,
 * while the two boss classes stay hostile. The warden tests cover anger, brain memories and
 * per-tick clearing. The last two tests check who can send the effect pulse and how client
 * sprinting depends on an effect's flags.
 */
package com.alvano.hostilityinverted;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1439;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1548;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4140;
import net.minecraft.class_7260;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** The mixins, applied by the stand-in loader agent, on stand-in game classes. */
class HostilityInvertedMixinsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own world and
     * nothing added in one test reaches another.
     */
    private final class_3218 world = new class_3218();
    /**
     * The player stands 2 blocks along x from the origin, where most mobs below spawn.
     */
    private final class_1657 player = new class_1657(world, 2.0D, 64.0D, 0.0D);

    @Test
    void invertedMobTurnsFromPlayerToNearestDefender() {
        // Squared distances from the creeper are 100 for the villager and 25 for the golem, so the
        // golem is the expected pick, and the player set as attacker must be forgotten.
        class_1548 creeper = new class_1548(world, 0.0D, 64.0D, 0.0D);
        new class_1646(world, 10.0D, 64.0D, 0.0D);
        class_1439 golem = new class_1439(world, 0.0D, 64.0D, 5.0D);
        creeper.attacker = player;

        // method_18395 refuses the player for an inverted mob, while the boss test expects true
        // for the same call.
        assertFalse(creeper.method_18395(player));
        creeper.method_5980(player);
        assertSame(golem, creeper.target);
        assertNull(creeper.attacker);
    }

    @Test
    void invertedMobWithNoDefenderGoesIdle() {
        // The only villager is 40 blocks off, beyond the 24-block scan, so no defender can replace
        // the player.
        class_1548 creeper = new class_1548(world, 0.0D, 64.0D, 0.0D);
        class_1646 farVillager = new class_1646(world, 40.0D, 64.0D, 0.0D);
        creeper.attacker = farVillager;
        creeper.attacking = true;
        creeper.fuseSpeed = 1;

        // Dropping the player without a new target also clears attacking, sets fuseSpeed to -1 and
        // stops navigation, but keeps a non-player attacker as it was.
        creeper.method_5980(player);
        assertNull(creeper.target);
        assertSame(farVillager, creeper.attacker);
        assertFalse(creeper.attacking);
        assertEquals(-1, creeper.fuseSpeed);
        assertTrue(creeper.navigation.stopped);

        // A villager given directly as target is accepted even though it lies outside the scan
        // range.
        creeper.method_5980(farVillager);
        assertSame(farVillager, creeper.target);
    }

    @Test
    void bossesStayHostileToPlayers() {
        // Each boss gets its own villager 1 block away, nearer than the player, and must still
        // keep the player as target and attacker and keep its attack posture.
        for (class_1308 boss : List.of(new class_1528(world, 0.0D, 64.0D, 0.0D), new class_1510(world, 0.0D, 64.0D, 0.0D))) {
            new class_1646(world, 1.0D, 64.0D, 0.0D);
            assertTrue(boss.method_18395(player));
            boss.method_5980(player);
            boss.method_6015(player);
            boss.method_19540(true);
            assertSame(player, boss.target);
            assertSame(player, boss.attacker);
            assertTrue(boss.attacking);
        }
    }

    @Test
    void playerHitIsNotRecordedByInvertedMob() {
        // method_6015 with a player is ignored by the creeper and also ends its attack posture and
        // fuse, while the villager records the hit as usual.
        class_1548 creeper = new class_1548(world, 0.0D, 64.0D, 0.0D);
        class_1646 villager = new class_1646(world, 10.0D, 64.0D, 0.0D);
        creeper.attacking = true;
        creeper.fuseSpeed = 1;

        creeper.method_6015(player);
        assertNull(creeper.attacker);
        assertFalse(creeper.attacking);
        assertEquals(-1, creeper.fuseSpeed);

        villager.method_6015(player);
        assertSame(player, villager.attacker);
    }

    @Test
    void attackPostureIsRefusedWhileAPlayerIsInvolved() {
        // method_19540(true) is refused when either the target or the attacker is the player, but
        // clearing the posture with false still works while the player is the attacker.
        class_1548 creeper = new class_1548(world, 0.0D, 64.0D, 0.0D);
        creeper.target = player;
        creeper.method_19540(true);
        assertFalse(creeper.attacking);

        creeper.target = null;
        creeper.attacker = player;
        creeper.method_19540(true);
        assertFalse(creeper.attacking);

        creeper.attacker = null;
        creeper.method_19540(true);
        assertTrue(creeper.attacking);
        creeper.attacker = player;
        creeper.method_19540(false);
        assertFalse(creeper.attacking);
    }

    @Test
    void wardenIgnoresPlayers() {
        // Each of the three calls must wipe all anger, the target, the attacker and all three
        // brain memories, starting from a warden set fully on the player.
        List<Consumer<class_7260>> angerings = List.of(
                warden -> warden.method_42213(player),
                warden -> warden.method_42212(player, 10, false),
                warden -> warden.method_43274(player));
        for (Consumer<class_7260> angering : angerings) {
            // A fresh warden per call keeps anything left over from one call from satisfying the
            // next check.
            class_7260 warden = new class_7260(world, 0.0D, 64.0D, 0.0D);
            warden.anger.put(player, 80);
            warden.target = player;
            warden.attacker = player;
            for (class_4140 memory : List.of(class_4140.field_22355, class_4140.field_22333, class_4140.field_18452)) {
                warden.brain.memories.put(memory, player);
            }

            angering.accept(warden);
            assertTrue(warden.anger.isEmpty());
            assertNull(warden.target);
            assertNull(warden.attacker);
            assertTrue(warden.brain.memories.isEmpty());
        }

        class_7260 warden = new class_7260(world, 0.0D, 64.0D, 0.0D);
        // method_42206 rejects the player, and each tick through method_5773 drops the player
        // first as target, then as attacker.
        assertFalse(warden.method_42206(player));
        warden.target = player;
        warden.method_5773();
        assertNull(warden.target);
        warden.attacker = player;
        warden.method_5773();
        assertNull(warden.attacker);

        // A villager remains a valid target: after method_42213 and method_43274 its anger reads
        // 35 and it becomes the target.
        class_1646 villager = new class_1646(world, 30.0D, 64.0D, 0.0D);
        assertTrue(warden.method_42206(villager));
        warden.method_42213(villager);
        warden.method_43274(villager);
        assertEquals(35, warden.anger.get(villager));
        assertSame(villager, warden.target);
    }

    @Test
    void darknessPulseComesOnlyFromBosses() {
        class_243 pos = new class_243(0.0D, 64.0D, 0.0D);
        // A pulse sent by a warden gives the player no field_38092 effect; the same pulse sent by
        // a class_1528 does.
        class_7260.method_42204(world, pos, new class_7260(world, 0.0D, 64.0D, 0.0D), 20);
        assertNull(player.method_6112(class_1294.field_38092));

        class_7260.method_42204(world, pos, new class_1528(world, 0.0D, 64.0D, 0.0D), 20);
        assertTrue(player.effects.containsKey(class_1294.field_38092));
    }

    @Test
    void clientPlayerSprintsUnderInversionBlindnessOnly() {
        class_746 client = new class_746(world, 0.0D, 64.0D, 0.0D);
        // method_74047 holds with no field_5919 effect, and with one flagged ambient, without
        // particles and without icon.
        assertTrue(client.method_74047());

        client.effects.put(class_1294.field_5919, new class_1293(class_1294.field_5919, 80, 0, true, false, false));
        assertTrue(client.method_74047());

        // The flags follow the constructor's order of ambient, particles and icon, and each other
        // combination listed here makes method_74047 false.
        boolean[][] otherFlags = {{false, false, false}, {true, true, false}, {true, false, true}};
        for (boolean[] flags : otherFlags) {
            client.effects.put(class_1294.field_5919, new class_1293(class_1294.field_5919, 80, 0, flags[0], flags[1], flags[2]));
            assertFalse(client.method_74047());
        }
    }
}
