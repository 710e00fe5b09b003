/*
 * Drives the plugin through events, commands and server ticks, then checks what the player sees.
 * The tests cover the hostilityinverted status and debuglight commands and their tab completion,
 * and illager trades and the ally pact. They also cover day-only sleeping, hostile mobs being
 * redirected or pacified with their damage cancelled until a player provokes them, sunlight
 * burning, and light-driven blindness and night vision with separate start and hold thresholds.
 * The last tests check passive mobs chasing players, daytime animal spawning, and cleanup on quit
 * and shutdown. Plugin state is read back through scoreboard tags, messages, effects and targets.
 */
package com.alvano.hostilityinverted.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Pillager;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Witch;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test loads the plugin from its plugin.yml into a fresh stand-in server with one overworld
 * at noon and a survival player, Alex, under open sky at 0, 64, 0.
 */
class HostilityInvertedPaperPluginTest {
    /**
     * These are the scoreboard tags the plugin adds and removes, so each string must match what
     * the plugin writes or the assertions silently read nothing.
     */
    private static final String ALLY_TAG = "hostility_inverted_ally";
    private static final String DEBUG_TAG = "hostility_inverted_light_debug";
    private static final String SUN_TAG = "hostility_inverted_sun_burning";
    private static final String PROVOKED_TAG = "hostility_inverted_provoked_hostile";

    private Server server;
    private World world;
    private Player player;

    /**
     * A new server per test keeps entities, tags and clocks from leaking between tests. Full time
     * 6000 is the noon the tests assume. The plugin loads from target/classes, so the compiled
     * classes and plugin.yml must exist there before the tests run.
     */
    @BeforeEach
    void startServer() throws Exception {
        server = new Server();
        world = server.createWorld("world");
        world.setFullTime(6000L);
        server.loadPlugin(Path.of("target/classes"));
        player = server.join("Alex", at(0, 64, 0));
    }

    private Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    private <E extends Event> E fire(E event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Applies a target the way the server does: the event fires first, and setTarget runs only if
     * no listener cancelled it. When the plugin cancels, any target seen afterwards was set by the
     * plugin itself.
     */
    private boolean target(Mob mob, LivingEntity target) {
        boolean allowed = !fire(new EntityTargetLivingEntityEvent(mob, target)).isCancelled();
        if (allowed) {
            mob.setTarget(target);
        }
        return allowed;
    }

    /**
     * Clears older console output before dispatching and copies the result, so the list holds only
     * this command's lines and stays fixed when a later call clears the console.
     */
    private List<String> console(String command) {
        ConsoleCommandSender console = server.getConsoleSender();
        console.getMessages().clear();
        server.dispatchCommand(console, command);
        return List.copyOf(console.getMessages());
    }

    /**
     * Skips null slots and adds up stack amounts, so a type split over several stacks is counted
     * as one total.
     */
    private int count(Material type) {
        return Arrays.stream(player.getInventory().getContents())
                .filter(stack -> stack != null && stack.getType() == type)
                .mapToInt(ItemStack::getAmount)
                .sum();
    }

    /**
     * A stone roof over the 3×3 columns around x, z, lit by block light 5 at eye height (y 65).
     */
    private void shelter(int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The roof sits at y 67, above the eye level of y 65, so it closes the sky over
                // each of the nine columns without replacing the lit cells.
                world.setType(x + dx, 67, z + dz, Material.STONE);
                world.setBlockLight(x + dx, 65, z + dz, 5);
            }
        }
    }

    @Test
    void statusReportsANamedPlayerAndRefusesUnknownPlayersAndNonOps() {
        // One Monster and one plain Mob, each 5 blocks away, give a count of 1 on each side of the
        // 20-block tally, and two ticks make the heartbeat read tick 2.
        new Monster(at(5, 64, 0));
        new Mob(at(0, 64, 5));
        server.tick(2);

        List<String> status = console("hostilityinverted status Alex");
        assertEquals("[HostilityInverted] Enabled: true", status.get(0));
        assertTrue(status.get(1).startsWith("[HostilityInverted] Main loop running: true, last heartbeat tick: 2"));
        // Entries at fixed positions are checked with get, and the others only with contains.
        assertTrue(status.contains("[HostilityInverted] Player: Alex (SURVIVAL) in world 'world'."));
        assertTrue(status.contains("[HostilityInverted] Illager ally: false, survival-tracked: true"));
        assertTrue(status.get(5).startsWith("[HostilityInverted] Light sample: sky=15, block=0"));
        assertEquals("[HostilityInverted] Nearby mobs in 20 blocks -> passive(inverted): 1, hostile(pacified): 1", status.get(6));

        // A name that is not online gets a reply without the plugin prefix.
        assertEquals(List.of("Player not found or offline: Nobody"), console("hostilityinverted status Nobody"));

        // The player is not op at this point, so running the command as that player is refused.
        server.dispatchCommand(player, "hostilityinverted status");
        assertEquals(List.of("You do not have permission for this command."), player.getMessages());
    }

    @Test
    void debugLightTagsPrintsAndReportsPeriodically() {
        // Op is required here; in the tab-completion test a non-op is offered no subcommands at
        // all.
        player.setOp(true);
        server.dispatchCommand(player, "hostilityinverted debuglight on");
        assertTrue(player.getScoreboardTags().contains(DEBUG_TAG));

        // After four ticks the periodic report has reached the player; under open sky at noon it
        // reads dark=false with reason=occlusion.
        server.tick(4);
        assertTrue(player.getMessages().stream().anyMatch(line -> line.startsWith("[HI dbg] dark=false reason=occlusion t=") && line.contains(" regBr=")));

        player.getMessages().clear();
        server.dispatchCommand(player, "hostilityinverted debuglight once");
        // A one-off report is exactly six lines, and its second line shows the blind strength and
        // threshold for noon light under open sky.
        assertEquals(6, player.getMessages().size());
        assertTrue(player.getMessages().get(1).startsWith("[HI dbg] blindStrength=0.82 threshold(min)=0.44"));

        server.dispatchCommand(player, "hostilityinverted debuglight off");
        assertFalse(player.getScoreboardTags().contains(DEBUG_TAG));

        // An unknown mode is rejected with the usage text even when a valid player is named.
        assertEquals(List.of("Usage: /hostilityinverted debuglight <on|off|once> [player]"), console("hostilityinverted debuglight maybe Alex"));
    }

    @Test
    void tabCompletionOffersSubcommandsModesAndOnlinePlayers() {
        player.setOp(true);
        Player steve = server.join("Steve", at(5, 64, 5));

        // Each completion is filtered by the typed prefix: "o" keeps on, off and once, an empty
        // prefix after status lists both online players, and "st" matches Steve regardless of
        // case.
        assertEquals(List.of("status", "debuglight"), server.tabComplete(player, "hostilityinverted "));
        assertEquals(List.of("on", "off", "once"), server.tabComplete(player, "hostilityinverted debuglight o"));
        assertEquals(List.of("Steve"), server.tabComplete(player, "hostilityinverted debuglight on st"));
        assertEquals(List.of("Alex", "Steve"), server.tabComplete(player, "hostilityinverted status "));
        // The second player is not op, so he is offered nothing.
        assertEquals(List.of(), server.tabComplete(steve, "hostilityinverted "));
    }

    @Test
    void illagersTradeAndTakeThePact() {
        Pillager pillager = new Pillager(at(2, 64, 0));
        Witch witch = new Witch(at(-2, 64, 0));

        player.getInventory().setItemInMainHand(new ItemStack(Material.OMINOUS_BOTTLE, 1));
        // Using an Ominous Bottle on the pillager cancels the normal interaction, takes the bottle
        // and adds the ally tag.
        assertTrue(fire(new PlayerInteractEntityEvent(player, pillager, EquipmentSlot.HAND)).isCancelled());
        assertTrue(player.getScoreboardTags().contains(ALLY_TAG));
        assertEquals(Material.AIR, player.getInventory().getItemInMainHand().getType());

        // Interacting with the witch while sneaking removes the pact again.
        player.setSneaking(true);
        fire(new PlayerInteractEntityEvent(player, witch, EquipmentSlot.HAND));
        assertFalse(player.getScoreboardTags().contains(ALLY_TAG));
        player.setSneaking(false);

        player.getInventory().setItemInMainHand(new ItemStack(Material.EMERALD_BLOCK, 1));
        // An emerald block buys one crossbow and 32 arrows and is used up in the trade.
        fire(new PlayerInteractEntityEvent(player, pillager, EquipmentSlot.HAND));
        assertEquals(1, count(Material.CROSSBOW));
        assertEquals(32, count(Material.ARROW));
        assertEquals(0, count(Material.EMERALD_BLOCK));

        player.getInventory().setItemInMainHand(new ItemStack(Material.EMERALD, 2));
        // Two emeralds leave one and add 16 arrows, so this trade takes a single emerald for 16
        // arrows.
        fire(new PlayerInteractEntityEvent(player, pillager, EquipmentSlot.HAND));
        assertEquals(48, count(Material.ARROW));
        assertEquals(1, count(Material.EMERALD));

        player.setGameMode(GameMode.CREATIVE);
        // In creative mode the emerald count stays at 1, yet the witch's deal message is still
        // sent.
        fire(new PlayerInteractEntityEvent(player, witch, EquipmentSlot.HAND));
        assertEquals(1, count(Material.EMERALD));
        assertEquals("Witch deal: 1 Emerald for brewing supplies.", player.getMessages().get(player.getMessages().size() - 1));

        player.getInventory().setItemInMainHand(new ItemStack(Material.SUGAR, 1));
        // Sugar is neither emerald nor bottle, so it only gets the hint text.
        fire(new PlayerInteractEntityEvent(player, witch, EquipmentSlot.HAND));
        assertEquals("Bring Emeralds to trade. Use an Ominous Bottle to join the illagers.", player.getMessages().get(player.getMessages().size() - 1));

        int messages = player.getMessages().size();
        // Off-hand interactions are left alone: the event is not cancelled and no message is sent.
        assertFalse(fire(new PlayerInteractEntityEvent(player, witch, EquipmentSlot.OFF_HAND)).isCancelled());
        assertEquals(messages, player.getMessages().size());
    }

    @Test
    void sleepingByDayWakesAtNightfallAndBedsRefuseTheNight() {
        // Full time 30000 is day time 6000 on a later day, so sleeping is allowed.
        world.setFullTime(30000L);
        Block bed = world.getBlockAt(2, 64, 0);
        bed.setType(Material.RED_BED);

        assertTrue(fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, bed, EquipmentSlot.HAND)).isCancelled());
        assertTrue(player.isSleeping());
        // The sleep lasts 30 ticks: the player is still asleep after 29 and is woken on the 30th.
        server.tick(29);
        assertTrue(player.isSleeping());
        server.tick(1);
        assertFalse(player.isSleeping());
        // Woken at full time 30029 (day time 6029): the next 13000 is 37000, then one tick passes.
        assertEquals(37001L, world.getFullTime());
        assertTrue(player.getMessages().contains("You slept through the day. Night has fallen."));

        // At day time 13001 (37001 minus 24000) the bed refuses sleep, and the click is still
        // cancelled.
        assertTrue(fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, bed, EquipmentSlot.HAND)).isCancelled());
        assertFalse(player.isSleeping());
        assertEquals("You can only sleep during the day.", player.getMessages().get(player.getMessages().size() - 1));
    }

    @Test
    void nightfallNeverRewindsWhenTheWakeUpComesAfterDayTime13000() {
        world.setFullTime(30000L);
        Block bed = world.getBlockAt(2, 64, 0);
        bed.setType(Material.RED_BED);
        fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, bed, EquipmentSlot.HAND));
        // Moving the clock forward while the player sleeps places the 30-tick wake-up past day
        // time 13000.
        world.setFullTime(37970L);

        server.tick(30);
        // Woken at 37999 (day time 13999): it is night already, so the time is left as it is.
        assertEquals(38000L, world.getFullTime());
    }

    @Test
    void hostileMobsTargetingPlayersTurnToDefendersOrArePacified() {
        Monster zombie = new Monster(at(5, 64, 0));
        Villager villager = new Villager(at(25, 64, 0));
        // The zombie is 20 blocks from the villager, so the event is cancelled and the villager
        // becomes the zombie's target.
        assertFalse(target(zombie, player));
        assertSame(villager, zombie.getTarget());

        // With the villager gone there is no defender, so the creeper ends with no target and its
        // ignition is cleared.
        villager.remove();
        Creeper creeper = new Creeper(at(-5, 64, 0));
        creeper.setIgnited(true);
        assertFalse(target(creeper, player));
        assertNull(creeper.getTarget());
        assertFalse(creeper.isIgnited());

        Monster skeleton = new Monster(at(0, 64, 8));
        IronGolem golem = new IronGolem(at(0, 64, 30));
        // setTarget called directly skips the target event, yet within two ticks the skeleton must
        // turn to the golem 22 blocks away.
        skeleton.setTarget(player);
        server.tick(2);
        assertSame(golem, skeleton.getTarget());
    }

    @Test
    void damageFromInvertedHostileMobsIsCancelledHoweverItIsDealt() {
        Monster zombie = new Monster(at(3, 64, 0));
        Witch witch = new Witch(at(-3, 64, 0));
        Monster evoker = new Monster(at(0, 64, 3));

        // Direct hits, projectiles, area clouds and fangs are all traced back to an inverted
        // hostile source, so the player keeps all 20 health.
        player.damage(4.0D, zombie);
        player.damage(4.0D, new Projectile(at(1, 64, 0), zombie));
        player.damage(4.0D, new AreaEffectCloud(at(1, 64, 0), witch));
        player.damage(4.0D, new EvokerFangs(at(1, 64, 0), evoker));
        assertEquals(20.0D, player.getHealth());

        // A projectile with no shooter is not blocked and deals its 4, leaving 16.
        player.damage(4.0D, new Projectile(at(1, 64, 0), null));
        assertEquals(16.0D, player.getHealth());

        // A hit from a provoked zombie lands: 16 minus 4 leaves 12.
        zombie.addScoreboardTag(PROVOKED_TAG);
        player.damage(4.0D, zombie);
        assertEquals(12.0D, player.getHealth());
    }

    @Test
    void aPlayersHitProvokesAHostileMobForGood() {
        Monster zombie = new Monster(at(3, 64, 0));
        new Villager(at(10, 64, 0));

        // A projectile shot by the player counts as a player hit: it tags the zombie and sets the
        // player as its target, even with a villager 7 blocks away.
        zombie.damage(2.0D, new Projectile(at(1, 64, 0), player));
        assertTrue(zombie.getScoreboardTags().contains(PROVOKED_TAG));
        assertSame(player, zombie.getTarget());

        // Once provoked, targeting the player is allowed, the target survives ticks, and the
        // zombie's hits deal damage.
        assertTrue(target(zombie, player));
        server.tick(2);
        assertSame(player, zombie.getTarget());
        player.damage(4.0D, zombie);
        assertEquals(16.0D, player.getHealth());
    }

    @Test
    void anUnprovokedWardenNearbyClearsDarkness() {
        Warden warden = new Warden(at(10, 64, 0));
        // A provoked warden 10 blocks away leaves Darkness in place; once the tag is removed, the
        // effect is gone within two ticks.
        warden.addScoreboardTag(PROVOKED_TAG);
        player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 200, 0, false, true, true));
        server.tick(2);
        assertTrue(player.hasPotionEffect(PotionEffectType.DARKNESS));

        warden.removeScoreboardTag(PROVOKED_TAG);
        server.tick(2);
        assertFalse(player.hasPotionEffect(PotionEffectType.DARKNESS));
    }

    @Test
    void sunlightBurnsExposedPlayersUnlessShadedRainyNightOrHelmeted() {
        // A hundred ticks at noon under open sky keep the player burning and tagged.
        server.tick(100);
        // Refreshed to 160 on every tick, then burnt down by that tick.
        assertEquals(159, player.getFireTicks());
        assertTrue(player.getScoreboardTags().contains(SUN_TAG));
        // While the player burns in sunlight, fire-tick damage of 1.0 is cut to 0.75.
        assertEquals(0.75D, fire(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FIRE_TICK, 1.0D)).getDamage());

        // A single stone block overhead shades the player within one tick: the fire is out, the
        // tag is removed, and fire damage is no longer scaled.
        world.setType(0, 70, 0, Material.STONE);
        server.tick(1);
        assertEquals(0, player.getFireTicks());
        assertFalse(player.getScoreboardTags().contains(SUN_TAG));
        assertEquals(1.0D, fire(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FIRE_TICK, 1.0D)).getDamage());

        world.setType(0, 70, 0, Material.AIR);
        // Rain stops the burning, and so does full time 14000 a few lines below.
        world.setStorm(true);
        server.tick(1);
        assertEquals(0, player.getFireTicks());

        world.setStorm(false);
        world.setFullTime(14000L);
        server.tick(1);
        assertEquals(0, player.getFireTicks());

        world.setFullTime(6000L);
        ItemStack helmet = new ItemStack(Material.DIAMOND_HELMET, 1);
        // With a helmet on, the player does not burn over 50 ticks, but the helmet takes
        // durability damage instead.
        player.getEquipment().setHelmet(helmet);
        server.tick(50);
        assertEquals(0, player.getFireTicks());
        assertTrue(((Damageable) player.getEquipment().getHelmet().getItemMeta()).getDamage() > 0);
    }

    @Test
    void brightLightBlindsAndDarknessGivesNightVision() {
        // Noon under open sky gives blindness with amplifier 1, marked ambient with no particles
        // or icon.
        server.tick(4);
        PotionEffect blindness = player.getPotionEffect(PotionEffectType.BLINDNESS);
        assertEquals(1, blindness.getAmplifier());
        assertTrue(blindness.isAmbient() && !blindness.hasParticles() && !blindness.hasIcon());

        // In creative mode the plugin's blindness goes away, but night vision added from elsewhere
        // is kept.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 600, 0, false, true, true));
        player.setGameMode(GameMode.CREATIVE);
        server.tick(4);
        assertFalse(player.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertTrue(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        Player miner = server.join("Steve", at(100, 20, 100));
        // A 25 by 25 stone layer at y 40 closes the sky over the miner at y 20.
        for (int x = 88; x <= 112; x++) {
            for (int z = 88; z <= 112; z++) {
                world.setType(x, 40, z, Material.STONE);
            }
        }
        // The switch to night vision has not happened after 8 ticks but has happened by 12.
        server.tick(8);
        assertFalse(miner.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        server.tick(4);
        assertTrue(miner.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertFalse(miner.hasPotionEffect(PotionEffectType.BLINDNESS));
    }

    @Test
    void nightVisionStartsAt13000ButHoldsFrom12000() {
        world.setFullTime(14000L);
        // At full time 14000 the sheltered spot with block light 5 starts night vision within 12
        // ticks.
        shelter(0, 0);
        server.tick(12);
        assertTrue(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        // At 12500 the first player, already in night vision, keeps it, while the newcomer in an
        // identical shelter never gets it.
        world.setFullTime(12500L);
        Player newcomer = server.join("Steve", at(200, 64, 200));
        shelter(200, 200);
        // Past the 24-tick hold of the switch into night vision.
        server.tick(40);
        assertTrue(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertFalse(newcomer.hasPotionEffect(PotionEffectType.NIGHT_VISION));
    }

    @Test
    void realDarknessStartsAtAverageLight6ButHoldsUpTo7_2() {
        // The stone shell reaches 14 blocks on either side of both players at x 0 and x 5, with
        // block light 7 at y 21 beneath it.
        for (int x = -14; x <= 19; x++) {
            for (int z = -14; z <= 14; z++) {
                for (int y = 23; y <= 35; y++) {
                    world.setType(x, y, z, Material.STONE);
                }
                world.setBlockLight(x, 21, z, 7);
            }
        }
        world.setFullTime(14000L);
        player.teleport(at(0, 20, 0));
        server.tick(12);
        assertTrue(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        // By day in light 7, the first player keeps the night vision already gained, while the
        // second player, arriving fresh, does not get it.
        world.setFullTime(6000L);
        Player newcomer = server.join("Steve", at(5, 20, 0));
        server.tick(40);
        assertTrue(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertFalse(newcomer.hasPotionEffect(PotionEffectType.NIGHT_VISION));
    }

    @Test
    void passiveMobsChaseAndHitSurvivalPlayersButFearfulVillagersDoNot() {
        // A plain Mob counts as passive and picks the survival player as target within two ticks.
        Mob cow = new Mob(at(10, 64, 0));
        server.tick(2);
        assertSame(player, cow.getTarget());

        // Moved to 1 block away, it lands a hit within 18 ticks.
        cow.teleport(at(1, 64, 0));
        server.tick(18);
        assertTrue(player.getHealth() < 20.0D);

        // The villager, with a Monster 20 blocks beyond it, targets nobody.
        Villager villager = new Villager(at(0, 64, -10));
        new Monster(at(0, 64, -30));
        server.tick(2);
        assertNull(villager.getTarget());
    }

    @Test
    void daytimeBoostSpawnsAnimalsAroundSurvivalPlayersUntil28AreNear() {
        // Grass at y 63 over 121 by 121 blocks gives spawned animals ground to stand on at y 64.
        for (int x = -60; x <= 60; x++) {
            for (int z = -60; z <= 60; z++) {
                world.setType(x, 63, z, Material.GRASS_BLOCK);
            }
        }
        server.tick(20);
        List<Entity> animals = world.getEntities().stream().filter(entity -> entity.getSpawnCategory() == SpawnCategory.ANIMAL).toList();
        // Twenty ticks spawn exactly one animal, between 23 and 49 blocks from the player.
        assertEquals(1, animals.size());
        Location spawned = animals.get(0).getLocation();
        double distance = Math.sqrt(spawned.distanceSquared(player.getLocation()));
        assertTrue(distance >= 23.0D && distance <= 49.0D, "distance " + distance);
        assertEquals(64.0D, spawned.getY());

        // Adding 27 plain Mobs makes 28 animals near the player, and the next 20 ticks add none.
        for (int i = 0; i < 27; i++) {
            new Mob(at(3, 64, 3));
        }
        server.tick(20);
        assertEquals(28, world.getEntities().stream().filter(entity -> entity.getSpawnCategory() == SpawnCategory.ANIMAL).count());
    }

    @Test
    void illagerAlliesSendNearbyHostilesAfterTheNearestDefender() {
        player.addScoreboardTag(ALLY_TAG);
        // For an ally, the raider goes after the villager 25 blocks away rather than the golem 30
        // blocks away.
        Monster raider = new Monster(at(20, 64, 0));
        Villager villager = new Villager(at(45, 64, 0));
        new IronGolem(at(50, 64, 0));

        server.tick(10);
        assertSame(villager, raider.getTarget());
    }

    @Test
    void quittingClearsTrackedStateAndTheSunlightTag() {
        // Eight ticks at night followed by one tick at noon leave the sunlight tag set.
        world.setFullTime(14000L);
        server.tick(8);
        world.setFullTime(6000L);
        server.tick(1);
        assertTrue(player.getScoreboardTags().contains(SUN_TAG));

        // Quitting removes the tag, and after rejoining the player reports darkSteps=0/3, so the
        // tracked state was cleared.
        server.quit(player);
        assertFalse(player.getScoreboardTags().contains(SUN_TAG));
        server.join("Alex", at(0, 64, 0));
        assertTrue(console("hostilityinverted debuglight once Alex").get(0).contains(" darkSteps=0/3 "));
    }

    @Test
    void disablingStopsTheMainLoopAndPutsOutSunlightFire() {
        // Shutdown disables the plugin: the fire it set is out, the tag is gone, and five more
        // ticks light nothing.
        server.tick(1);
        server.shutdown();
        assertEquals(0, player.getFireTicks());
        assertFalse(player.getScoreboardTags().contains(SUN_TAG));

        server.tick(5);
        assertEquals(0, player.getFireTicks());
    }
}
