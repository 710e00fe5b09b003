/*
 * Inverts mob hostility and light for survival and adventure players. One task started in onEnable
 * runs every tick and, per world, burns players standing in sunlight, swaps blindness and night
 * vision by how bright or dark their surroundings are, spawns extra animals by day, points
 * non-monsters at players while calming monsters, and sends monsters near allied players against
 * villagers and iron golems. Event handlers block monster targeting and damage, provoke monsters a
 * player hits, and run pillager and witch trades and day-only sleep. Per-player light state lives
 * in UUID-keyed maps, and scoreboard tags carry the ally, burning, debug and provoked flags.
 */
package com.alvano.hostilityinverted.paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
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
import org.bukkit.entity.Wither;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

public final class HostilityInvertedPaperPlugin extends JavaPlugin implements Listener, TabExecutor {
    /**
     * Scoreboard tags stay on the entity itself rather than in the maps below. The ally tag marks
     * players sworn to the illagers, the debug tag turns on periodic light messages, the burning
     * tag marks players set alight by sunlight so their fire damage is reduced, and the provoked
     * tag marks monsters a player has hit.
     */
    private static final String ILLAGER_ALLY_TAG = "hostility_inverted_ally";
    private static final String LIGHT_INVERSION_DEBUG_TAG = "hostility_inverted_light_debug";
    private static final String SUNLIGHT_BURN_TAG = "hostility_inverted_sun_burning";
    private static final String PROVOKED_HOSTILE_TAG = "hostility_inverted_provoked_hostile";
    /**
     * Tick intervals for the main loop, which runs once per tick and tests tick % interval == 0.
     * With 2, 10 and 20, the mob update runs on even ticks, the raid logic every 10 ticks and the
     * spawn boost every 20 ticks.
     */
    private static final int PASSIVE_UPDATE_INTERVAL_TICKS = 2;
    private static final int RAID_UPDATE_INTERVAL_TICKS = 10;
    private static final int PASSIVE_DAY_SPAWN_BOOST_INTERVAL_TICKS = 20;
    /**
     * The spawn boost makes up to 2 placement attempts per survival player per run. Each attempt
     * tries up to 8 random ring positions 24 to 48 blocks away, and players who already have 28 or
     * more non-monster mobs within the 48-block box are skipped.
     */
    private static final int PASSIVE_DAY_SPAWN_ATTEMPTS_PER_PLAYER = 2;
    private static final int PASSIVE_DAY_SPAWN_MIN_DISTANCE = 24;
    private static final int PASSIVE_DAY_SPAWN_MAX_DISTANCE = 48;
    private static final int PASSIVE_DAY_SPAWN_POSITION_TRIES = 8;
    private static final int PASSIVE_DAY_SPAWN_MAX_NEARBY = 28;
    /**
     * Delay between the forced bed entry and the wake-up that skips the world to night.
     */
    private static final int INVERTED_SLEEP_ANIMATION_TICKS = 30;
    /**
     * Passive-mob melee hits land only on ticks divisible by 20. This must stay a multiple of
     * PASSIVE_UPDATE_INTERVAL_TICKS, because forcePassiveMobAggression only runs on the ticks that
     * interval selects.
     */
    private static final int PASSIVE_ATTACK_INTERVAL_TICKS = 20;
    /**
     * Sunlight exposure keeps fire ticks at no less than 160 while the burning tag is set. For
     * tagged players, onEntityDamage scales fire and fire-tick damage by 0.75, so 1.0 becomes
     * 0.75.
     */
    private static final int SUNLIGHT_BURN_DURATION_TICKS = 160;
    private static final double SUNLIGHT_BURN_DAMAGE_MULTIPLIER = 0.75D;
    /**
     * Light inversion runs every 4 ticks, so each confirmation step below spans 4 ticks. Debug
     * summaries are limited to one per 20 ticks per player.
     */
    private static final int LIGHT_INVERSION_UPDATE_INTERVAL_TICKS = 4;
    private static final int LIGHT_INVERSION_DEBUG_INTERVAL_TICKS = 20;
    /**
     * Consecutive light runs of detected darkness needed before night vision is granted: 3 runs to
     * enter, 2 while night vision mode is already active. Switching from night vision to blindness
     * needs 3 consecutive bright runs, unless direct sun exposure forces the switch.
     */
    private static final int LIGHT_INVERSION_DARKNESS_CONFIRM_ENTER_STEPS = 3;
    private static final int LIGHT_INVERSION_DARKNESS_CONFIRM_EXIT_STEPS = 2;
    private static final int LIGHT_INVERSION_BRIGHTNESS_CONFIRM_FROM_NIGHT_VISION_STEPS = 3;
    /**
     * After each change to blindness or night vision, the new mode is held for 24 ticks (six light
     * runs). During the hold, other changes are ignored, except a switch to blindness forced by
     * direct sunlight.
     */
    private static final int LIGHT_INVERSION_MODE_HOLD_TICKS = 24;
    private static final int LIGHT_INVERSION_BLINDNESS_DURATION_TICKS = 80;
    private static final int LIGHT_INVERSION_BLINDNESS_REFRESH_THRESHOLD_TICKS = 30;
    private static final int LIGHT_INVERSION_NIGHT_VISION_DURATION_TICKS = 320;
    private static final int LIGHT_INVERSION_NIGHT_VISION_REFRESH_THRESHOLD_TICKS = 220;
    /**
     * The smoothed blindness strength moves toward the sunlight brightness by at least 0.18 per
     * run (see moveTowards). Mild blindness starts at 0.50 and, once blindness is active, stays
     * until strength falls below 0.44. Amplifier 1 is used from 0.78 up.
     */
    private static final double LIGHT_INVERSION_STRENGTH_STEP = 0.18D;
    private static final double LIGHT_INVERSION_MILD_BLINDNESS_MIN_STRENGTH = 0.50D;
    private static final double LIGHT_INVERSION_MILD_BLINDNESS_EXIT_STRENGTH = 0.44D;
    private static final double LIGHT_INVERSION_STRONG_BLINDNESS_MIN_STRENGTH = 0.78D;
    /**
     * Raw sunlight brightness forces blindness at 0.62 or more, and keeps it down to 0.50 while
     * blindness is active. This test uses the unsmoothed target, so it reacts before the smoothed
     * strength catches up.
     */
    private static final double LIGHT_INVERSION_BLINDNESS_FORCE_ENTER_SUNLIGHT = 0.62D;
    private static final double LIGHT_INVERSION_BLINDNESS_FORCE_EXIT_SUNLIGHT = 0.50D;
    /**
     * The local 3x3 sky sample counts as bright enough for blindness when its average is at least
     * 7 and its maximum at least 10. While blindness is active the limits relax to 6 and 8.
     * Sunlight burning also uses this test, always with the entering values.
     */
    private static final double LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_ENTER_MIN_AVERAGE_SKY_LIGHT = 7.0D;
    private static final double LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_EXIT_MIN_AVERAGE_SKY_LIGHT = 6.0D;
    private static final int LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_ENTER_MIN_MAX_SKY_LIGHT = 10;
    private static final int LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_EXIT_MIN_MAX_SKY_LIGHT = 8;
    /**
     * Regional daylight can force blindness only between day times 1000 and 12000 inclusive. It
     * needs the 21x21 sky sample to average at least 8, or at least 45% of its cells to have sky
     * light 8 or more. While blindness is active the limits are 7 and 35%.
     */
    private static final long LIGHT_INVERSION_DAYLIGHT_FORCE_START = 1000L;
    private static final long LIGHT_INVERSION_DAYLIGHT_FORCE_END = 12000L;
    private static final double LIGHT_INVERSION_DAYLIGHT_FORCE_ENTER_MIN_REGIONAL_AVERAGE_SKY_LIGHT = 8.0D;
    private static final double LIGHT_INVERSION_DAYLIGHT_FORCE_EXIT_MIN_REGIONAL_AVERAGE_SKY_LIGHT = 7.0D;
    private static final double LIGHT_INVERSION_DAYLIGHT_FORCE_ENTER_MIN_REGIONAL_BRIGHT_FRACTION = 0.45D;
    private static final double LIGHT_INVERSION_DAYLIGHT_FORCE_EXIT_MIN_REGIONAL_BRIGHT_FRACTION = 0.35D;
    /**
     * Night time counts as darkness outright. Entering needs day time 13000 to 23000 inclusive. An
     * active night vision mode keeps the effect from 12000 through the wrap to 1000, so the wider
     * window stops the effect flickering at dusk and dawn.
     */
    private static final long LIGHT_INVERSION_NIGHT_VISION_TIME_ENTER_START = 13000L;
    private static final long LIGHT_INVERSION_NIGHT_VISION_TIME_ENTER_END = 23000L;
    private static final long LIGHT_INVERSION_NIGHT_VISION_TIME_EXIT_START = 12000L;
    private static final long LIGHT_INVERSION_NIGHT_VISION_TIME_EXIT_END = 1000L;
    /**
     * Column occlusion is averaged over the 3x3 columns around the eye, each scanned up to 32
     * blocks upward. It must reach 3.4 to start daytime darkness and 2.6 to keep it. A column
     * stops counting at the first open-sky block with sky light 14 or more.
     */
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_OCCLUSION = 3.4D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_OCCLUSION = 2.6D;
    private static final int LIGHT_INVERSION_DAYTIME_DARKNESS_OCCLUSION_RADIUS = 1;
    private static final int LIGHT_INVERSION_DAYTIME_DARKNESS_SKY_SCAN_DEPTH = 32;
    /**
     * Sky light levels that count as open sky for the column scan (14) and as a bright cell in the
     * regional sample (8). Each leaf block adds only 0.20 occlusion, so five leaf blocks weigh as
     * much as one opaque block.
     */
    private static final int LIGHT_INVERSION_DAYTIME_BRIGHT_SKY_LIGHT_LEVEL = 14;
    private static final int LIGHT_INVERSION_DAYTIME_REGIONAL_BRIGHT_SKY_LIGHT_LEVEL = 8;
    private static final double LIGHT_INVERSION_LEAF_OCCLUSION_WEIGHT = 0.20D;
    /**
     * Sample sizes. The regional sky sample covers 21x21 cells at eye height, and the surface
     * depth sample covers a 25x25 area every 2 blocks (169 columns). A column counts as deep when
     * its surface is 12 or more blocks above the eye.
     */
    private static final int LIGHT_INVERSION_DAYTIME_REGIONAL_SKY_SAMPLE_RADIUS = 10;
    private static final int LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_RADIUS = 12;
    private static final int LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_STEP = 2;
    private static final int LIGHT_INVERSION_DAYTIME_SURFACE_DEEP_DEPTH = 12;
    /**
     * Daytime darkness limits for the regional sample. To enter, its average sky light must be at
     * most 2.4 and its bright fraction at most 6%. While night vision is active these loosen to
     * 3.4 and 12%.
     */
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MAX_REGIONAL_AVERAGE_SKY_LIGHT = 2.4D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MAX_REGIONAL_AVERAGE_SKY_LIGHT = 3.4D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MAX_REGIONAL_BRIGHT_FRACTION = 0.06D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MAX_REGIONAL_BRIGHT_FRACTION = 0.12D;
    /**
     * The surface above the player must average at least 9.5 blocks over the eye, with at least
     * 45% of columns deep, to enter; 7.5 and 32% keep it. The deep fraction may drop to 28% when
     * all of the relaxation limits below hold.
     */
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_SURFACE_AVERAGE_DEPTH = 9.5D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_SURFACE_AVERAGE_DEPTH = 7.5D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_SURFACE_DEEP_FRACTION = 0.45D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_SURFACE_DEEP_FRACTION = 0.32D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_RELAXED_MIN_SURFACE_DEEP_FRACTION = 0.28D;
    /**
     * The deep-fraction relaxation applies only in near-total sky darkness. It needs a regional
     * average sky light of at most 1.4 with no more than 4% bright cells, and a local average sky
     * light of at most 1.0 with a local maximum of 1.
     */
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_REGIONAL_AVERAGE_SKY_LIGHT = 1.4D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_REGIONAL_BRIGHT_FRACTION = 0.04D;
    private static final double LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_LOCAL_AVERAGE_SKY_LIGHT = 1.0D;
    private static final int LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_LOCAL_MAX_SKY_LIGHT = 1;
    /**
     * Hard darkness override: occlusion of 5.5 or more, with regional and local sky light near
     * zero and little combined light, grants darkness without the surface-depth checks.
     */
    private static final double LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MIN_OCCLUSION = 5.5D;
    private static final double LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_REGIONAL_AVERAGE_SKY_LIGHT = 0.8D;
    private static final double LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_REGIONAL_BRIGHT_FRACTION = 0.01D;
    private static final double LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_LOCAL_AVERAGE_SKY_LIGHT = 0.75D;
    private static final int LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_LOCAL_MAX_SKY_LIGHT = 0;
    private static final double LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_LOCAL_AVERAGE_COMBINED_LIGHT = 1.5D;
    /**
     * Regional leak override. It needs deep cover: occlusion of at least 4.5, an average surface
     * depth of at least 8.5 and at least 40% deep columns, each raised to the mode's own minimum
     * if that is higher. With a nearly black local sample as well, it grants darkness even when
     * the regional sample fails.
     */
    private static final double LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MIN_OCCLUSION = 4.5D;
    private static final double LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MIN_SURFACE_AVERAGE_DEPTH = 8.5D;
    private static final double LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MIN_SURFACE_DEEP_FRACTION = 0.40D;
    private static final double LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MAX_LOCAL_AVERAGE_COMBINED_LIGHT = 1.0D;
    private static final double LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MAX_LOCAL_AVERAGE_SKY_LIGHT = 0.80D;
    private static final int LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MAX_LOCAL_MAX_SKY_LIGHT = 1;
    /**
     * Local pitch-black override: average combined light at most 0.75, average sky light at most
     * 0.20 and no cell with any sky light. It grants darkness before any column or area scan runs.
     */
    private static final double LIGHT_INVERSION_LOCAL_PITCH_BLACK_OVERRIDE_MAX_LOCAL_AVERAGE_COMBINED_LIGHT = 0.75D;
    private static final double LIGHT_INVERSION_LOCAL_PITCH_BLACK_OVERRIDE_MAX_LOCAL_AVERAGE_SKY_LIGHT = 0.20D;
    private static final int LIGHT_INVERSION_LOCAL_PITCH_BLACK_OVERRIDE_MAX_LOCAL_MAX_SKY_LIGHT = 0;
    /**
     * Local 3x3 thresholds for daytime darkness. To enter: average combined light at most 6.0,
     * maximum sky light at most 3 and average sky light at most 2.0. While night vision is active
     * these loosen to 7.2, 5 and 3.2.
     */
    private static final double LIGHT_INVERSION_REAL_DARKNESS_ENTER_AVERAGE_LIGHT = 6.0D;
    private static final double LIGHT_INVERSION_REAL_DARKNESS_EXIT_AVERAGE_LIGHT = 7.2D;
    private static final int LIGHT_INVERSION_REAL_DARKNESS_ENTER_MAX_SKY_LIGHT = 3;
    private static final int LIGHT_INVERSION_REAL_DARKNESS_EXIT_MAX_SKY_LIGHT = 5;
    private static final double LIGHT_INVERSION_REAL_DARKNESS_ENTER_AVERAGE_SKY_LIGHT = 2.0D;
    private static final double LIGHT_INVERSION_REAL_DARKNESS_EXIT_AVERAGE_SKY_LIGHT = 3.2D;
    /**
     * The brightness samples blend the 3x3 average (weight 0.58) with the brightest cell (weight
     * 0.42). The weights sum to 1, so nine samples of 0.82 give exactly 0.82. One cell of 0.82
     * among eight zeros still gives 0.091 × 0.58 + 0.82 × 0.42 ≈ 0.40.
     */
    private static final int LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS = 1;
    private static final double LIGHT_INVERSION_SAMPLE_AVERAGE_WEIGHT = 0.58D;
    private static final double LIGHT_INVERSION_SAMPLE_MAX_WEIGHT = 0.42D;
    /**
     * Brightness weights. Sky light is scaled by 0.82 and block light by 0.90, and the weaker of
     * the two adds 35% of itself. Time of day leaves sky light at no less than 25%. Rain removes
     * 0.35 and thunder another 0.45 from the weather factor, which is clamped to at least 0.35.
     */
    private static final double SKY_CONTRIBUTION_WEIGHT = 0.82D;
    private static final double BLOCK_CONTRIBUTION_WEIGHT = 0.90D;
    private static final double SECONDARY_LIGHT_WEIGHT = 0.35D;
    private static final double SKY_NO_VIEW_MULTIPLIER = 0.35D;
    private static final double MIN_SKY_BRIGHTNESS_FACTOR = 0.25D;
    private static final double STORM_DARKENING_FACTOR = 0.35D;
    private static final double THUNDER_DARKENING_FACTOR = 0.45D;
    private static final double MIN_WEATHER_FACTOR = 0.35D;
    /**
     * Passive mobs in the 20-block box around a survival player target the closest survival player
     * inside a 20-block sphere (squared 400). They hit when within 2 blocks (squared 4).
     */
    private static final double PASSIVE_AGGRO_RANGE = 20.0D;
    private static final double PASSIVE_AGGRO_RANGE_SQUARED = PASSIVE_AGGRO_RANGE * PASSIVE_AGGRO_RANGE;
    private static final double PASSIVE_ATTACK_RANGE_SQUARED = 4.0D;
    /**
     * A villager keeps its fear, and is not turned against players, while any monster is within
     * this 24-block box.
     */
    private static final double VILLAGER_FEAR_SCAN_RANGE = 24.0D;
    /**
     * The raid logic gathers monsters within 32 blocks of an allied player and defenders within
     * 64. It only sends a raider after a defender within 32 blocks of that raider (squared 1024).
     */
    private static final double ALLY_RAID_RADIUS = 32.0D;
    private static final double ALLY_RAID_RADIUS_SQUARED = ALLY_RAID_RADIUS * ALLY_RAID_RADIUS;
    private static final double ALLY_DEFENDER_SCAN_RADIUS = 64.0D;
    /**
     * Passive-mob hit damage is clamped to 0.75 through 16 health points.
     */
    private static final double PASSIVE_MIN_DAMAGE = 0.75D;
    private static final double PASSIVE_MAX_DAMAGE = 16.0D;

    /**
     * One of these is picked uniformly for each basic witch trade, and the player gets three of
     * it.
     */
    private static final Material[] WITCH_BASIC_REWARDS = new Material[]{
            Material.REDSTONE,
            Material.GLOWSTONE_DUST,
            Material.GUNPOWDER,
            Material.FERMENTED_SPIDER_EYE,
            Material.SUGAR
    };

    /**
     * Animal types picked uniformly by the daytime spawn boost.
     */
    private static final EntityType[] DAYTIME_PASSIVE_BOOST_TYPES = new EntityType[]{
            EntityType.SHEEP,
            EntityType.COW,
            EntityType.PIG,
            EntityType.CHICKEN,
            EntityType.RABBIT
    };

    /**
     * The repeating main-loop task. It is null before onEnable and after onDisable, which the
     * status command reports as the loop not running.
     */
    @Nullable
    private BukkitTask mainLoopTask;
    /**
     * Tick and wall-clock time of the latest main-loop run, reported by the status command. The
     * value -1 means the loop has not run yet, and formatHeartbeatAge shows it as unknown.
     */
    private volatile long lastHeartbeatTick = -1L;
    private volatile long lastHeartbeatTimeMs = -1L;

    /**
     * Per-player state keyed by UUID: smoothed blindness strength, last debug-message tick,
     * consecutive dark and bright light runs, active mode with its hold deadline, and the wake-up
     * tick of a day sleeper. clearTrackedPlayerState removes one player from every map. Entries
     * are only created for survival or adventure players.
     */
    private final Map<UUID, Double> lightInversionStrengths = new HashMap<>();
    private final Map<UUID, Long> lightDebugLastTicks = new HashMap<>();
    private final Map<UUID, Integer> darknessCandidateSteps = new HashMap<>();
    private final Map<UUID, Integer> brightnessCandidateSteps = new HashMap<>();
    private final Map<UUID, LightInversionMode> lightInversionActiveModes = new HashMap<>();
    private final Map<UUID, Long> lightInversionModeHoldUntilTicks = new HashMap<>();
    private final Map<UUID, Long> pendingInvertedSleepWakeTicks = new HashMap<>();

    /**
     * Registers the event handlers and the command, then starts the main loop.
     */
    @Override
    public void onEnable() {
        // The command is looked up by name, so a missing plugin.yml entry only logs a warning
        // instead of failing startup.
        Bukkit.getPluginManager().registerEvents(this, this);
        PluginCommand pluginCommand = getCommand("hostilityinverted");
        if (pluginCommand != null) {
            pluginCommand.setExecutor(this);
            pluginCommand.setTabCompleter(this);
        } else {
            getLogger().warning("Command 'hostilityinverted' is missing from plugin.yml.");
        }

        // Scheduled with delay 1 and period 1, so the lambda runs every server tick on the main
        // thread. Each feature divides that rate by testing the tick number.
        mainLoopTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            long tick = Bukkit.getCurrentTick();
            lastHeartbeatTick = tick;
            lastHeartbeatTimeMs = System.currentTimeMillis();

            // Wake-ups run before the per-world work. A world skipped to night this tick is
            // therefore already dark when the light inversion and spawn boost check its time.
            processPendingInvertedSleepWakeups(tick);
            for (World world : Bukkit.getWorlds()) {
                // Sunlight burning is checked every tick for every player in the world, whatever
                // their game mode.
                applySunlightBurning(world);

                if (tick % LIGHT_INVERSION_UPDATE_INTERVAL_TICKS == 0) {
                    applyLightInversion(world);
                }

                if (tick % PASSIVE_DAY_SPAWN_BOOST_INTERVAL_TICKS == 0) {
                    runDaytimePassiveSpawnBoost(world);
                }

                if (tick % PASSIVE_UPDATE_INTERVAL_TICKS == 0) {
                    // Mob behavior and warden darkness clearing share the 2-tick cadence. Passive
                    // attacks inside the mob update still land only on ticks divisible by
                    // PASSIVE_ATTACK_INTERVAL_TICKS.
                    updateNearbyMobBehavior(world, tick);
                    clearWardenDarkness(world);
                }
                if (tick % RAID_UPDATE_INTERVAL_TICKS == 0) {
                    runIllagerAllyRaidLogic(world);
                }
            }
        }, 1L, 1L);
    }

    /**
     * Stops the loop, then clears sunlight fire and all per-player state.
     */
    @Override
    public void onDisable() {
        // Cancelling the task first stops the loop from re-adding tags or effects while state is
        // being cleared.
        if (mainLoopTask != null) {
            mainLoopTask.cancel();
            mainLoopTask = null;
        }

        // Each online player loses the burning tag and its fire, and their tracked state is
        // dropped. Plugin-applied potion effects stay on players. applyLightInversion later infers
        // the mode from those effects when no stored mode exists.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getScoreboardTags().contains(SUNLIGHT_BURN_TAG)) {
                player.removeScoreboardTag(SUNLIGHT_BURN_TAG);
                if (player.getFireTicks() > 0) {
                    player.setFireTicks(0);
                }
            }
            clearTrackedPlayerState(player.getUniqueId());
        }

        // Clears every map, including entries for players who are no longer online.
        clearRuntimeCaches();
    }

    /**
     * Handles /hostilityinverted. It requires hostilityinverted.admin, then sends the
     * case-insensitive first argument to status or debuglight, and prints usage for anything else.
     * Returning true in those branches stops Bukkit from printing the plugin.yml usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("hostilityinverted")) {
            return false;
        }

        if (!sender.hasPermission("hostilityinverted.admin")) {
            sender.sendMessage("You do not have permission for this command.");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("Usage: /" + label + " status [player] | debuglight <on|off|once> [player]");
            return true;
        }

        String subcommand = args[0].toLowerCase(Locale.ROOT);
        if (subcommand.equals("status")) {
            return handleStatusCommand(sender, label, args);
        }

        if (subcommand.equals("debuglight")) {
            return handleDebugLightCommand(sender, label, args);
        }

        sender.sendMessage("Usage: /" + label + " status [player] | debuglight <on|off|once> [player]");
        return true;
    }

    /**
     * Suggests subcommands, debuglight modes and online player names by case-insensitive prefix,
     * at the argument positions onCommand accepts. Senders without the permission get no
     * suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!command.getName().equalsIgnoreCase("hostilityinverted")) {
            return Collections.emptyList();
        }

        if (!sender.hasPermission("hostilityinverted.admin")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();
            if ("status".startsWith(prefix)) {
                suggestions.add("status");
            }
            if ("debuglight".startsWith(prefix)) {
                suggestions.add("debuglight");
            }
            return suggestions;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("status")) {
            return completeOnlinePlayerNames(args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("debuglight")) {
            String prefix = args[1].toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();
            if ("on".startsWith(prefix)) {
                suggestions.add("on");
            }
            if ("off".startsWith(prefix)) {
                suggestions.add("off");
            }
            if ("once".startsWith(prefix)) {
                suggestions.add("once");
            }
            return suggestions;
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("debuglight")) {
            return completeOnlinePlayerNames(args[2]);
        }

        return Collections.emptyList();
    }

    /**
     * Prints loop health. For a player target it also prints ally and game-mode flags, light
     * readings and nearby mob counts. The target is the named online player, or else the sender if
     * it is a player. A console without a name gets only the loop lines.
     */
    private boolean handleStatusCommand(CommandSender sender, String label, String[] args) {
        if (args.length > 2) {
            sender.sendMessage("Usage: /" + label + " status [player]");
            return true;
        }

        Player target = null;
        if (args.length >= 2) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("Player not found or offline: " + args[1]);
                return true;
            }
        } else if (sender instanceof Player playerSender) {
            target = playerSender;
        }

        // The age is clamped at 0 in case the clock moved backwards. It stays -1 until the loop
        // has run once.
        boolean mainLoopRunning = mainLoopTask != null && !mainLoopTask.isCancelled();
        long heartbeatAgeMs = lastHeartbeatTimeMs > 0L
                ? Math.max(0L, System.currentTimeMillis() - lastHeartbeatTimeMs)
                : -1L;

        sender.sendMessage("[HostilityInverted] Enabled: " + isEnabled());
        sender.sendMessage("[HostilityInverted] Main loop running: " + mainLoopRunning
                + ", last heartbeat tick: " + lastHeartbeatTick
                + ", age: " + formatHeartbeatAge(heartbeatAgeMs));
        sender.sendMessage("[HostilityInverted] Intervals (ticks): passive=" + PASSIVE_UPDATE_INTERVAL_TICKS
                + ", passive_attack=" + PASSIVE_ATTACK_INTERVAL_TICKS + ", raid=" + RAID_UPDATE_INTERVAL_TICKS);

        if (target == null) {
            sender.sendMessage("[HostilityInverted] No player context. Use /" + label + " status <player> for ally and nearby-mob diagnostics.");
            return true;
        }

        // Counts mobs in the 20-block box. Monsters still pacified by isInvertedHostileMob count
        // as hostile. Everything else, including provoked monsters and bosses, counts as passive.
        int nearbyPassive = 0;
        int nearbyHostile = 0;
        for (Entity entity : target.getNearbyEntities(PASSIVE_AGGRO_RANGE, PASSIVE_AGGRO_RANGE, PASSIVE_AGGRO_RANGE)) {
            if (!(entity instanceof Mob mob) || !mob.isValid() || mob.isDead()) {
                continue;
            }

            if (isInvertedHostileMob(mob)) {
                nearbyHostile += 1;
            } else {
                nearbyPassive += 1;
            }
        }

        sender.sendMessage("[HostilityInverted] Player: " + target.getName() + " (" + target.getGameMode() + ") in world '" + target.getWorld().getName() + "'.");
        sender.sendMessage("[HostilityInverted] Illager ally: " + isIllagerAlly(target)
                + ", survival-tracked: " + isSurvivalPlayer(target));
        // These readings use the raw sunlight brightness, not the smoothed strength. For the
        // hysteresis flags they check any blindness or night vision effect, not only
        // plugin-applied ones. The reported mode can therefore differ from the one
        // applyLightInversion is holding.
        LightSample lightSample = getLightSample(target);
        double sunlightBrightness = getSunlightBrightness(target);
        LocalLightSample localLightSample = getLocalLightSample(target);
        boolean realBrightness = isRealBrightness(sunlightBrightness, target.hasPotionEffect(PotionEffectType.BLINDNESS));
        // floorMod keeps the day time in 0..23999 even for negative input.
        long statusDayTime = Math.floorMod(target.getWorld().getTime(), 24000L);
        boolean realDarkness = isRealDarkness(target, localLightSample, target.hasPotionEffect(PotionEffectType.NIGHT_VISION), statusDayTime);
        sender.sendMessage("[HostilityInverted] Light sample: sky=" + lightSample.skyLight()
                + ", block=" + lightSample.blockLight()
                + ", perceived=" + (int) Math.round(lightSample.perceivedBrightness() * 100.0D) + "%"
                + ", sunlight=" + (int) Math.round(sunlightBrightness * 100.0D) + "%"
                + " (mode: " + describeInvertedLightMode(sunlightBrightness, realBrightness, realDarkness) + ")");
        sender.sendMessage("[HostilityInverted] Nearby mobs in " + (int) PASSIVE_AGGRO_RANGE
                + " blocks -> passive(inverted): " + nearbyPassive
                + ", hostile(pacified): " + nearbyHostile);
        return true;
    }

    /**
     * on and off toggle the tag that emitPeriodicLightDebug checks; off also drops the rate-limit
     * entry, so the next on prints at once. once sends the full detail lines of a fresh snapshot
     * to the sender without changing any state. A console sender must name a player.
     */
    private boolean handleDebugLightCommand(CommandSender sender, String label, String[] args) {
        if (args.length < 2 || args.length > 3) {
            sender.sendMessage("Usage: /" + label + " debuglight <on|off|once> [player]");
            return true;
        }

        String mode = args[1].toLowerCase(Locale.ROOT);
        Player target;
        if (args.length == 3) {
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                sender.sendMessage("Player not found or offline: " + args[2]);
                return true;
            }
        } else {
            if (!(sender instanceof Player playerSender)) {
                sender.sendMessage("Specify a player: /" + label + " debuglight <on|off|once> <player>");
                return true;
            }
            target = playerSender;
        }

        if (mode.equals("on")) {
            target.addScoreboardTag(LIGHT_INVERSION_DEBUG_TAG);
            sender.sendMessage("Light debug enabled for " + target.getName() + ".");
            return true;
        }

        if (mode.equals("off")) {
            target.removeScoreboardTag(LIGHT_INVERSION_DEBUG_TAG);
            lightDebugLastTicks.remove(target.getUniqueId());
            sender.sendMessage("Light debug disabled for " + target.getName() + ".");
            return true;
        }

        if (mode.equals("once")) {
            LightDebugSnapshot snapshot = createLightDebugSnapshot(target.getWorld(), target);
            for (String line : snapshot.detailLines()) {
                sender.sendMessage(line);
            }
            return true;
        }

        sender.sendMessage("Usage: /" + label + " debuglight <on|off|once> [player]");
        return true;
    }

    /**
     * Returns names in their original case whose lower-case form starts with the lower-cased
     * prefix. An empty prefix matches every online player.
     */
    private List<String> completeOnlinePlayerNames(String prefixArg) {
        String prefix = prefixArg.toLowerCase(Locale.ROOT);
        List<String> suggestions = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                suggestions.add(player.getName());
            }
        }
        return suggestions;
    }

    /**
     * Formats 850 as 850ms and 1530 as 1.53s. The seconds form uses the default locale, so the
     * decimal separator may be a comma.
     */
    private String formatHeartbeatAge(long heartbeatAgeMs) {
        if (heartbeatAgeMs < 0L) {
            return "unknown";
        }
        if (heartbeatAgeMs < 1000L) {
            return heartbeatAgeMs + "ms";
        }
        return String.format("%.2fs", heartbeatAgeMs / 1000.0D);
    }

    /**
     * Turns main-hand right-clicks on pillagers and witches into trades and pact changes. An
     * ominous bottle joins, an empty hand while sneaking leaves, an emerald block or emerald buys
     * the premium or basic trade, and anything else gets a hint. Off-hand events are skipped, so
     * one click is handled only once.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Player player = event.getPlayer();
        Entity clicked = event.getRightClicked();
        if (!(clicked instanceof Pillager) && !(clicked instanceof Witch)) {
            return;
        }

        // Replace the vanilla interaction with the illager trades below.
        event.setCancelled(true);

        ItemStack held = player.getInventory().getItemInMainHand();
        Material paymentType = held.getType();

        // Each payment branch hands out its result before taking one item from the main hand.
        // consumeInMainHand leaves creative players' stacks unchanged.
        if (paymentType == Material.OMINOUS_BOTTLE) {
            joinIllagers(player);
            consumeInMainHand(player, 1);
            return;
        }

        if (paymentType == Material.AIR && player.isSneaking()) {
            leaveIllagers(player);
            return;
        }

        if (paymentType == Material.EMERALD_BLOCK) {
            completePremiumTrade(player, clicked);
            consumeInMainHand(player, 1);
            return;
        }

        if (paymentType == Material.EMERALD) {
            completeBasicTrade(player, clicked);
            consumeInMainHand(player, 1);
            return;
        }

        player.sendMessage("Bring Emeralds to trade. Use an Ominous Bottle to join the illagers.");
    }

    /**
     * Lets survival and adventure players in the overworld sleep only by day. At day time 12000 or
     * later the click is refused. Otherwise vanilla bed use is replaced by a forced sleep, and a
     * wake-up is scheduled for processPendingInvertedSleepWakeups. Other players and dimensions
     * keep vanilla bed behaviour.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlayerInteractBed(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block clicked = event.getClickedBlock();
        if (clicked == null || !Tag.BEDS.isTagged(clicked.getType())) {
            return;
        }

        Player player = event.getPlayer();
        if (!isSurvivalPlayer(player)) {
            return;
        }

        World world = clicked.getWorld();
        if (world.getEnvironment() != World.Environment.NORMAL) {
            return;
        }

        long dayTime = Math.floorMod(world.getTime(), 24000L);

        if (dayTime >= 12000L) {
            event.setCancelled(true);
            player.sendMessage("You can only sleep during the day.");
            return;
        }

        event.setCancelled(true);
        // The second argument asks to sleep even where it is not normally possible. A false result
        // still means the server refused, and then no wake-up is scheduled.
        boolean startedSleeping = player.sleep(clicked.getLocation(), true);
        if (!startedSleeping) {
            player.sendMessage("You cannot sleep right now.");
            return;
        }

        // A second bed click before the wake-up replaces the entry and pushes the wake-up back.
        pendingInvertedSleepWakeTicks.put(player.getUniqueId(), Bukkit.getCurrentTick() + (long) INVERTED_SLEEP_ANIMATION_TICKS);
    }

    /**
     * Runs at HIGHEST priority with ignoreCancelled, so it sees the target chosen after
     * lower-priority listeners and skips events they already cancelled. Only player targets are
     * considered.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onEntityTargetLivingEntity(EntityTargetLivingEntityEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }

        LivingEntity target = event.getTarget();
        if (!(target instanceof Player player)) {
            return;
        }

        // Hostile mobs no longer target survival players; they switch to a nearby village defender if there is one.
        if (isInvertedHostileMob(mob) && isSurvivalPlayer(player)) {
            event.setCancelled(true);
            LivingEntity villageDefenderTarget = findClosestVillageDefenderTarget(mob);
            if (villageDefenderTarget != null) {
                mob.setTarget(villageDefenderTarget);
            } else {
                pacifyHostileMob(mob);
            }
        }
    }

    /**
     * Cancels hits on survival or adventure players whose source resolves to a pacified monster.
     * This covers direct strikes, shot projectiles, area effect clouds and summoned evoker fangs.
     * Provoked monsters and bosses still deal damage.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!isSurvivalPlayer(player)) {
            return;
        }

        Mob hostileSource = resolveMobDamager(event.getDamager());
        if (hostileSource == null) {
            return;
        }

        if (isInvertedHostileMob(hostileSource)) {
            event.setCancelled(true);
        }
    }

    /**
     * Runs at MONITOR with ignoreCancelled, so only hits that went through provoke the monster; a
     * hit from a player's projectile counts too. The player may be in any game mode, and the
     * damage itself is not changed here.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onEntityDamagedByPlayerPost(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Mob victimMob) || !isInvertedHostileMob(victimMob)) {
            return;
        }

        Player playerDamager = resolvePlayerDamager(event.getDamager());
        if (playerDamager == null) {
            return;
        }

        // One player hit permanently turns this hostile mob into a defending enemy.
        markHostileAsProvoked(victimMob, playerDamager);
    }

    /**
     * Applies only to survival or adventure players carrying the burning tag. While that tag is
     * set, fire damage from any source is reduced, not only the sunlight fire.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!isSurvivalPlayer(player)) {
            return;
        }

        if (!player.getScoreboardTags().contains(SUNLIGHT_BURN_TAG)) {
            return;
        }

        // Reduce fire damage while the player is burning from sunlight.
        EntityDamageEvent.DamageCause cause = event.getCause();
        if (cause == EntityDamageEvent.DamageCause.FIRE || cause == EntityDamageEvent.DamageCause.FIRE_TICK) {
            event.setDamage(event.getDamage() * SUNLIGHT_BURN_DAMAGE_MULTIPLIER);
        }
    }

    /**
     * Drops the leaving player's tracked state and burning tag. Their fire ticks are left as they
     * are.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        clearTrackedPlayerState(player.getUniqueId());
        if (player.getScoreboardTags().contains(SUNLIGHT_BURN_TAG)) {
            player.removeScoreboardTag(SUNLIGHT_BURN_TAG);
        }
    }

    /**
     * Pillagers give 16 arrows. Any other trader, which onPlayerInteractEntity limits to witches,
     * gives three of a random brewing supply.
     */
    private void completeBasicTrade(Player player, Entity trader) {
        if (trader instanceof Pillager) {
            giveOrDrop(player, new ItemStack(Material.ARROW, 16));
            player.sendMessage("Pillager deal: 1 Emerald for 16 Arrows.");
            return;
        }

        Material rewardMaterial = WITCH_BASIC_REWARDS[ThreadLocalRandom.current().nextInt(WITCH_BASIC_REWARDS.length)];
        giveOrDrop(player, new ItemStack(rewardMaterial, 3));
        player.sendMessage("Witch deal: 1 Emerald for brewing supplies.");
    }

    /**
     * Pillagers give a crossbow and 32 arrows, and witches give 4 experience bottles and 2 ender
     * pearls. Each stack goes through giveOrDrop.
     */
    private void completePremiumTrade(Player player, Entity trader) {
        if (trader instanceof Pillager) {
            giveOrDrop(player, new ItemStack(Material.CROSSBOW, 1));
            giveOrDrop(player, new ItemStack(Material.ARROW, 32));
            player.sendMessage("Elite pillager deal: Emerald Block for a Crossbow bundle.");
            return;
        }

        giveOrDrop(player, new ItemStack(Material.EXPERIENCE_BOTTLE, 4));
        giveOrDrop(player, new ItemStack(Material.ENDER_PEARL, 2));
        player.sendMessage("Elite witch deal: Emerald Block for dark arcane supplies.");
    }

    /**
     * Adds the ally tag that isIllagerAlly and the raid logic check. Joining again only sends a
     * message.
     */
    private void joinIllagers(Player player) {
        if (isIllagerAlly(player)) {
            player.sendMessage("You are already sworn to the illagers.");
            return;
        }

        player.addScoreboardTag(ILLAGER_ALLY_TAG);
        player.sendMessage("You swore loyalty to the illagers. They will raid villages with you.");
    }

    /**
     * Removes the ally tag. A player without it only gets a message.
     */
    private void leaveIllagers(Player player) {
        if (!isIllagerAlly(player)) {
            player.sendMessage("You are not allied with the illagers.");
            return;
        }

        player.removeScoreboardTag(ILLAGER_ALLY_TAG);
        player.sendMessage("You abandoned the illager pact.");
    }

    private boolean isIllagerAlly(Player player) {
        return player.getScoreboardTags().contains(ILLAGER_ALLY_TAG);
    }

    /**
     * Lowers the main-hand stack by amount, never below 0, and writes it back. Creative players
     * are exempt.
     */
    private void consumeInMainHand(Player player, int amount) {
        if (player.getGameMode() == GameMode.CREATIVE) {
            return;
        }

        ItemStack stack = player.getInventory().getItemInMainHand();
        stack.setAmount(Math.max(0, stack.getAmount() - amount));
        player.getInventory().setItemInMainHand(stack);
    }

    /**
     * addItem returns the stacks that did not fit, and each one is dropped at the player's feet,
     * so nothing is lost when the inventory is full.
     */
    private void giveOrDrop(Player player, ItemStack itemStack) {
        player.getInventory().addItem(itemStack)
                .values()
                .forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
    }

    /**
     * Adds animals near survival players by day. It runs only in the overworld, only before day
     * time 13000, and only around players with fewer than 28 non-monster mobs in the 48-block box.
     * Each player gets up to two placement attempts, and the loop stops at the first kept spawn.
     */
    private void runDaytimePassiveSpawnBoost(World world) {
        if (world.getEnvironment() != World.Environment.NORMAL) {
            return;
        }

        long dayTime = Math.floorMod(world.getTime(), 24000L);
        if (dayTime >= 13000L) {
            return;
        }

        List<Player> survivalPlayers = collectSurvivalPlayers(world);
        if (survivalPlayers.isEmpty()) {
            return;
        }

        for (Player player : survivalPlayers) {
            int nearbyConvertedPassives = 0;
            // The count uses isOriginalHostileMob, so provoked monsters do not count toward the
            // cap, while villagers and iron golems do.
            for (Entity entity : player.getNearbyEntities(PASSIVE_DAY_SPAWN_MAX_DISTANCE, PASSIVE_DAY_SPAWN_MAX_DISTANCE, PASSIVE_DAY_SPAWN_MAX_DISTANCE)) {
                if (!(entity instanceof Mob mob) || !mob.isValid() || mob.isDead()) {
                    continue;
                }

                if (!isOriginalHostileMob(mob)) {
                    nearbyConvertedPassives += 1;
                }
            }

            if (nearbyConvertedPassives >= PASSIVE_DAY_SPAWN_MAX_NEARBY) {
                continue;
            }

            // A failed location search still uses up an attempt, so a player gets at most 2 × 8
            // candidate positions per run.
            for (int attempt = 0; attempt < PASSIVE_DAY_SPAWN_ATTEMPTS_PER_PLAYER; attempt += 1) {
                Location spawnLocation = findDaytimePassiveSpawnLocation(world, player);
                if (spawnLocation == null) {
                    continue;
                }

                if (trySpawnDaytimePassiveMob(world, spawnLocation)) {
                    break;
                }
            }
        }
    }

    /**
     * Picks a point on a ring around the player. The block above the highest motion-blocking block
     * must be inside the world border, must stand on a block the animal-spawnable tag allows, and
     * must have two passable blocks for the body. The result is centred in the block, and null is
     * returned after eight failed tries.
     */
    @Nullable
    private Location findDaytimePassiveSpawnLocation(World world, Player player) {
        for (int i = 0; i < PASSIVE_DAY_SPAWN_POSITION_TRIES; i += 1) {
            double angle = ThreadLocalRandom.current().nextDouble() * (Math.PI * 2.0D);
            // The distance is 24 + nextInt(25), so 24 to 48 blocks. An angle of 0 and distance 30
            // give a column 30 blocks along +x.
            int distance = PASSIVE_DAY_SPAWN_MIN_DISTANCE
                    + ThreadLocalRandom.current().nextInt((PASSIVE_DAY_SPAWN_MAX_DISTANCE - PASSIVE_DAY_SPAWN_MIN_DISTANCE) + 1);

            int x = (int) Math.floor(player.getLocation().getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getLocation().getZ() + Math.sin(angle) * distance);
            int y = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING) + 1;

            Block spawnBlock = world.getBlockAt(x, y, z);
            Block below = spawnBlock.getRelative(0, -1, 0);
            if (!world.getWorldBorder().isInside(spawnBlock.getLocation())) {
                continue;
            }
            if (!Tag.ANIMALS_SPAWNABLE_ON.isTagged(below.getType())) {
                continue;
            }
            if (!spawnBlock.isPassable() || !spawnBlock.getRelative(0, 1, 0).isPassable()) {
                continue;
            }

            return spawnBlock.getLocation().add(0.5D, 0.0D, 0.5D);
        }

        return null;
    }

    /**
     * Spawns one random boost animal with a natural spawn reason. The entity is removed and false
     * returned if it is not a mob, or if it is a monster, villager or iron golem, so only a kept
     * spawn counts as success.
     */
    private boolean trySpawnDaytimePassiveMob(World world, Location spawnLocation) {
        EntityType type = DAYTIME_PASSIVE_BOOST_TYPES[ThreadLocalRandom.current().nextInt(DAYTIME_PASSIVE_BOOST_TYPES.length)];
        Entity entity = world.spawnEntity(spawnLocation, type, CreatureSpawnEvent.SpawnReason.NATURAL);
        if (!(entity instanceof Mob mob)) {
            entity.remove();
            return false;
        }

        if (isOriginalHostileMob(mob) || mob instanceof Villager || mob instanceof IronGolem) {
            mob.remove();
            return false;
        }

        return true;
    }

    /**
     * Sorts the aware mobs near survival players in one pass. Pacified monsters targeting a
     * survival player are calmed. Every other mob, including animals, villagers, golems, provoked
     * monsters and bosses, is pointed at the closest survival player. The sets remove duplicates
     * when players share mobs.
     */
    private void updateNearbyMobBehavior(World world, long tick) {
        List<Player> survivalPlayers = collectSurvivalPlayers(world);
        if (survivalPlayers.isEmpty()) {
            return;
        }

        Set<Mob> nearbyPassiveMobs = new HashSet<>();
        Set<Mob> hostileMobsAggroedToPlayers = new HashSet<>();

        for (Player player : survivalPlayers) {
            for (Entity entity : player.getNearbyEntities(PASSIVE_AGGRO_RANGE, PASSIVE_AGGRO_RANGE, PASSIVE_AGGRO_RANGE)) {
                if (!(entity instanceof Mob mob) || !mob.isValid() || mob.isDead() || !mob.isAware()) {
                    continue;
                }

                if (isInvertedHostileMob(mob)) {
                    if (mob.getTarget() instanceof Player target && isSurvivalPlayer(target)) {
                        hostileMobsAggroedToPlayers.add(mob);
                    }
                    continue;
                }

                nearbyPassiveMobs.add(mob);
            }
        }

        // Calming runs after the scan, so a monster seen by several players is calmed once.
        for (Mob hostileMob : hostileMobsAggroedToPlayers) {
            pacifyHostileMob(hostileMob);
        }

        for (Mob passiveMob : nearbyPassiveMobs) {
            Player target = findClosestSurvivalPlayerInRange(passiveMob, survivalPlayers);
            if (target == null) {
                continue;
            }

            forcePassiveMobAggression(passiveMob, target, tick);
        }
    }

    /**
     * Keeps a village-defender target if the mob already has one; otherwise it tries the closest
     * defender within 24 blocks. With no defender, the target is cleared and a creeper's ignition
     * is cancelled. Creepers heading for a defender stay ignited.
     */
    private void pacifyHostileMob(Mob mob) {
        LivingEntity target = mob.getTarget();
        boolean hasVillageDefenderTarget = target != null && isVillageDefender(target);
        LivingEntity fallbackVillageDefenderTarget = hasVillageDefenderTarget ? null : findClosestVillageDefenderTarget(mob);
        if (!hasVillageDefenderTarget && fallbackVillageDefenderTarget != null) {
            mob.setTarget(fallbackVillageDefenderTarget);
            hasVillageDefenderTarget = true;
        }

        if (!hasVillageDefenderTarget) {
            mob.setTarget(null);
        }

        if (mob instanceof Creeper creeper && !hasVillageDefenderTarget) {
            creeper.setIgnited(false);
        }
    }

    /**
     * Makes the mob chase the player on every run. On attack ticks it deals
     * calculatePassiveMobDamage when within 2 blocks. Villagers with a monster within 24 blocks
     * stay afraid instead: a player target is dropped and awareness is restored.
     */
    private void forcePassiveMobAggression(Mob mob, Player player, long tick) {
        if (!isSurvivalPlayer(player)) {
            return;
        }

        if (mob instanceof Villager villager && shouldPreserveVillagerFear(villager)) {
            if (villager.getTarget() instanceof Player) {
                villager.setTarget(null);
            }
            villager.setAware(true);
            return;
        }

        if (mob.getTarget() != player) {
            mob.setTarget(player);
        }

        if (tick % PASSIVE_ATTACK_INTERVAL_TICKS != 0) {
            return;
        }

        if (mob.getLocation().distanceSquared(player.getLocation()) <= PASSIVE_ATTACK_RANGE_SQUARED) {
            double damage = calculatePassiveMobDamage(mob);
            // The damage names the mob as its source. isInvertedHostileMob rejects every mob that
            // reaches this point, so onEntityDamageByEntity lets the hit through.
            player.damage(damage, mob);
            safeSwingMainHand(mob);
        }
    }

    /**
     * Damage = (base + 0.80 with a held item + speed bonus) × spawn-category multiplier × a random
     * 0.90 to 1.10, clamped to 0.75..16. Base 2.0, no item, movement speed 0.2 and a default
     * category give (2.0 + 0 + 0.2) × 1.0 × 0.90..1.10 = 1.98 to 2.42.
     */
    private double calculatePassiveMobDamage(Mob mob) {
        AttributeInstance attackDamageAttribute = mob.getAttribute(Attribute.ATTACK_DAMAGE);
        double baseDamage = attackDamageAttribute != null
                ? attackDamageAttribute.getValue()
                : getFallbackBaseDamage(mob);

        double equipmentBonus = hasMainHandItem(mob) ? 0.80D : 0.0D;
        double speedBonus = getSpeedBonus(mob);
        double groupMultiplier = getSpawnCategoryDamageMultiplier(mob.getSpawnCategory());
        double variance = 0.90D + ThreadLocalRandom.current().nextDouble() * 0.20D;

        double totalDamage = (baseDamage + equipmentBonus + speedBonus) * groupMultiplier * variance;
        return clamp(totalDamage, PASSIVE_MIN_DAMAGE, PASSIVE_MAX_DAMAGE);
    }

    /**
     * Estimates base damage for mobs without an attack attribute from health and hitbox: 0.6 +
     * 0.08 × health + 1.2 × width + 0.3 × height + 0.45 × √(width × height). Health 10, width 0.9
     * and height 1.4 give 0.6 + 0.8 + 1.5 + 0.505 ≈ 3.41. Current health is used when the
     * max-health attribute is absent.
     */
    private double getFallbackBaseDamage(Mob mob) {
        AttributeInstance maxHealth = mob.getAttribute(Attribute.MAX_HEALTH);
        double health = maxHealth != null ? maxHealth.getValue() : mob.getHealth();
        double width = mob.getBoundingBox().getWidthX();
        double height = mob.getBoundingBox().getHeight();

        double healthComponent = health * 0.08D;
        double sizeComponent = (width * 1.20D) + (height * 0.30D);
        double massComponent = Math.sqrt(Math.max(0.1D, width * height)) * 0.45D;
        return 0.6D + healthComponent + sizeComponent + massComponent;
    }

    private boolean hasMainHandItem(Mob mob) {
        EntityEquipment equipment = mob.getEquipment();
        return equipment != null && equipment.getItemInMainHand().getType() != Material.AIR;
    }

    /**
     * Speed above 0.10 adds twice the excess, so 0.25 adds 0.30, and any speed at or below 0.10
     * adds nothing.
     */
    private double getSpeedBonus(Mob mob) {
        AttributeInstance movementSpeed = mob.getAttribute(Attribute.MOVEMENT_SPEED);
        if (movementSpeed == null) {
            return 0.0D;
        }
        return Math.max(0.0D, movementSpeed.getValue() - 0.10D) * 2.0D;
    }

    /**
     * Ambient and water categories hit softer, with multipliers from 0.65 to 0.90. Every other
     * category, including animals and monsters, uses 1.0.
     */
    private double getSpawnCategoryDamageMultiplier(SpawnCategory spawnCategory) {
        return switch (spawnCategory) {
            case AMBIENT -> 0.70D;
            case WATER_AMBIENT -> 0.65D;
            case WATER_ANIMAL -> 0.80D;
            case AXOLOTL -> 0.90D;
            default -> 1.0D;
        };
    }

    /**
     * Returns true as soon as one live monster, provoked or not, is found in the 24-block box.
     */
    private boolean shouldPreserveVillagerFear(Villager villager) {
        for (Entity entity : villager.getNearbyEntities(VILLAGER_FEAR_SCAN_RANGE, VILLAGER_FEAR_SCAN_RANGE, VILLAGER_FEAR_SCAN_RANGE)) {
            if (entity instanceof Mob mob
                    && mob.isValid()
                    && !mob.isDead()
                    && isOriginalHostileMob(mob)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans the 24-block box but keeps only defenders within a 24-block sphere (squared 576). The
     * comparison is <=, so on equal distances the later entity wins.
     */
    @Nullable
    private LivingEntity findClosestVillageDefenderTarget(Mob mob) {
        LivingEntity closest = null;
        double closestDistance = 24.0D * 24.0D;

        for (Entity entity : mob.getNearbyEntities(24.0D, 24.0D, 24.0D)) {
            if (!(entity instanceof LivingEntity living) || !isVillageDefender(living) || living.isDead()) {
                continue;
            }

            double distance = mob.getLocation().distanceSquared(living.getLocation());
            if (distance <= closestDistance) {
                closestDistance = distance;
                closest = living;
            }
        }

        return closest;
    }

    private void safeSwingMainHand(Mob mob) {
        // The swing animation is best-effort; attack damage is applied regardless.
        try {
            mob.swingMainHand();
        } catch (Throwable ignored) {
            // Ignore animation-only API failures.
        }
    }

    /**
     * The best distance starts at the aggro range squared, so players beyond 20 blocks are never
     * chosen even though the caller scanned a box. Players in other worlds are skipped, because
     * Location.distanceSquared throws for locations in different worlds.
     */
    @Nullable
    private Player findClosestSurvivalPlayerInRange(Mob mob, List<Player> players) {
        Player closest = null;
        double closestDistance = PASSIVE_AGGRO_RANGE_SQUARED;
        Location mobLocation = mob.getLocation();

        for (Player player : players) {
            if (player.getWorld() != mob.getWorld()) {
                continue;
            }

            double distance = mobLocation.distanceSquared(player.getLocation());
            if (distance <= closestDistance) {
                closestDistance = distance;
                closest = player;
            }
        }

        return closest;
    }

    /**
     * Survival and adventure players of this world; every mob and spawn feature starts from this
     * list.
     */
    private List<Player> collectSurvivalPlayers(World world) {
        List<Player> result = new ArrayList<>();
        for (Player player : world.getPlayers()) {
            if (isSurvivalPlayer(player)) {
                result.add(player);
            }
        }
        return result;
    }

    /**
     * Adventure counts as survival throughout this class, so both modes get burning, light
     * inversion and passive attacks.
     */
    private boolean isSurvivalPlayer(Player player) {
        return player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE;
    }

    /**
     * Players outside survival or adventure, and dead players, have any sunlight fire and tag
     * cleared every tick. The rest are checked for exposure.
     */
    private void applySunlightBurning(World world) {
        for (Player player : world.getPlayers()) {
            if (!isSurvivalPlayer(player) || player.isDead()) {
                clearSunlightBurning(player);
                continue;
            }

            tryBurnPlayerInSunlight(world, player);
        }
    }

    /**
     * A diamond or netherite helmet blocks the burn at a cost of 0 or 1 durability per tick, about
     * 10 per second on average. The helmet is removed once its damage reaches maximum durability.
     * Without one, the player keeps burning for at least 160 ticks and is tagged so onEntityDamage
     * reduces the fire damage.
     */
    private void tryBurnPlayerInSunlight(World world, Player player) {
        Location eye = player.getEyeLocation();
        Block eyeBlock = eye.getBlock();
        int x = eye.getBlockX();
        int y = eye.getBlockY();
        int z = eye.getBlockZ();
        LocalLightSample localLightSample = getLocalLightSample(player);

        if (!isSunlightBurnExposure(world, eyeBlock, x, y, z, localLightSample)) {
            clearSunlightBurning(player);
            return;
        }

        EntityEquipment equipment = player.getEquipment();
        ItemStack helmet = equipment == null ? null : equipment.getHelmet();
        if (helmet != null && helmet.getType() != Material.AIR && isSunProtectiveHelmet(helmet)) {
            // Item damage is stored in the meta, so it is read, changed and written back. Setting
            // the helmet again puts the updated stack on the player.
            if (helmet.getType().getMaxDurability() > 0 && helmet.getItemMeta() instanceof Damageable damageable) {
                int damage = damageable.getDamage() + ThreadLocalRandom.current().nextInt(2);
                if (damage >= helmet.getType().getMaxDurability()) {
                    equipment.setHelmet(null);
                } else {
                    damageable.setDamage(damage);
                    helmet.setItemMeta(damageable);
                    equipment.setHelmet(helmet);
                }
            }
            clearSunlightBurning(player);
            return;
        }

        player.setFireTicks(Math.max(player.getFireTicks(), SUNLIGHT_BURN_DURATION_TICKS));
        player.addScoreboardTag(SUNLIGHT_BURN_TAG);
    }

    /**
     * Only these two helmet types block sunlight.
     */
    private boolean isSunProtectiveHelmet(ItemStack helmet) {
        Material type = helmet.getType();
        return type == Material.DIAMOND_HELMET || type == Material.NETHERITE_HELMET;
    }

    /**
     * Exposure needs day time below 13000, the eye at or above the highest motion-blocking block,
     * no storm, the eye block not liquid, and a bright local sky sample judged with the entering
     * thresholds. applyLightInversion uses the same test to force blindness.
     */
    private boolean isSunlightBurnExposure(World world, Block eyeBlock, int x, int y, int z, LocalLightSample localLightSample) {
        long dayTime = Math.floorMod(world.getTime(), 24000L);
        if (dayTime >= 13000L) {
            return false;
        }

        if (!isSkyVisibleAt(world, x, y, z)) {
            return false;
        }

        if (world.hasStorm() || eyeBlock.isLiquid()) {
            return false;
        }

        return isLocalSkyBrightForBlindness(localLightSample, false);
    }

    /**
     * Setting fire ticks to 0 puts out any fire the player has, whatever started it, but only when
     * the burning tag was set.
     */
    private void clearSunlightBurning(Player player) {
        if (!player.getScoreboardTags().contains(SUNLIGHT_BURN_TAG)) {
            return;
        }

        player.removeScoreboardTag(SUNLIGHT_BURN_TAG);
        if (player.getFireTicks() > 0) {
            player.setFireTicks(0);
        }
    }

    /**
     * True when nothing motion-blocking stands above y in this column: a heightmap value of 70
     * counts as open sky for y 70 or higher.
     */
    private boolean isSkyVisibleAt(World world, int x, int y, int z) {
        return world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING) <= y;
    }

    /**
     * Every 10 ticks, for each player holding the ally tag in any game mode, it gathers aware
     * pacified monsters within 32 blocks and villagers or iron golems within 64. It then points
     * each raider at its closest defender within 32 blocks. The sets merge the results of allies
     * standing near each other.
     */
    private void runIllagerAllyRaidLogic(World world) {
        Set<Mob> nearbyRaiders = new HashSet<>();
        Set<LivingEntity> nearbyDefenders = new HashSet<>();

        for (Player player : world.getPlayers()) {
            if (!isIllagerAlly(player)) {
                continue;
            }

            for (Entity entity : player.getNearbyEntities(ALLY_RAID_RADIUS, ALLY_RAID_RADIUS, ALLY_RAID_RADIUS)) {
                if (entity instanceof Mob mob && mob.isValid() && !mob.isDead() && mob.isAware() && isInvertedHostileMob(mob)) {
                    nearbyRaiders.add(mob);
                }
            }

            for (Entity entity : player.getNearbyEntities(ALLY_DEFENDER_SCAN_RADIUS, ALLY_DEFENDER_SCAN_RADIUS, ALLY_DEFENDER_SCAN_RADIUS)) {
                if (entity instanceof LivingEntity livingEntity && isVillageDefender(livingEntity)) {
                    nearbyDefenders.add(livingEntity);
                }
            }
        }

        if (nearbyRaiders.isEmpty() || nearbyDefenders.isEmpty()) {
            return;
        }

        for (Mob raider : nearbyRaiders) {
            LivingEntity target = findClosestVillageDefender(raider, nearbyDefenders);
            // The target is set only when it changes, so a raider already chasing its closest
            // defender is left alone.
            if (target != null && raider.getTarget() != target) {
                raider.setTarget(target);
            }
        }
    }

    /**
     * Returns null when no defender is within 32 blocks of this raider, even if the ally scan
     * found defenders farther out.
     */
    @Nullable
    private LivingEntity findClosestVillageDefender(Mob raider, Set<LivingEntity> defenders) {
        LivingEntity closest = null;
        double closestDistance = ALLY_RAID_RADIUS_SQUARED;

        for (LivingEntity defender : defenders) {
            if (defender.getWorld() != raider.getWorld()) {
                continue;
            }

            double distance = raider.getLocation().distanceSquared(defender.getLocation());
            if (distance <= closestDistance) {
                closestDistance = distance;
                closest = defender;
            }
        }

        return closest;
    }

    /**
     * Villagers and iron golems are the only targets monsters are redirected to.
     */
    private boolean isVillageDefender(LivingEntity entity) {
        return entity instanceof Villager || entity instanceof IronGolem;
    }

    /**
     * Treats a mob as a monster if it implements Monster or has the MONSTER spawn category; either
     * test alone is enough.
     */
    private boolean isOriginalHostileMob(Mob mob) {
        return mob instanceof Monster || mob.getSpawnCategory() == SpawnCategory.MONSTER;
    }

    /**
     * Pacified monsters are the ones the inversion applies to: monsters that are not provoked and
     * are not a warden, wither or ender dragon. Every other mob counts as passive and may attack
     * players.
     */
    private boolean isInvertedHostileMob(Mob mob) {
        if (!isOriginalHostileMob(mob)) {
            return false;
        }

        if (isProvokedHostileMob(mob)) {
            return false;
        }

        // Bosses remain hostile against players.
        return !(mob instanceof Warden || mob instanceof Wither || mob instanceof EnderDragon);
    }

    /**
     * The provoked tag is not removed anywhere in this class, so a provoked monster stays hostile
     * for its lifetime.
     */
    private boolean isProvokedHostileMob(Mob mob) {
        return mob.getScoreboardTags().contains(PROVOKED_HOSTILE_TAG);
    }

    /**
     * Finds the mob behind the damage: the damager itself, a projectile's shooter, an area effect
     * cloud's source, or the evoker fangs' owner. Returns null for any other damager, such as a
     * projectile fired by a block.
     */
    @Nullable
    private Mob resolveMobDamager(Entity damager) {
        if (damager instanceof Mob mob) {
            return mob;
        }

        if (damager instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Mob shooterMob) {
                return shooterMob;
            }
        }

        if (damager instanceof AreaEffectCloud cloud && cloud.getSource() instanceof Mob cloudSourceMob) {
            return cloudSourceMob;
        }

        if (damager instanceof EvokerFangs evokerFangs && evokerFangs.getOwner() instanceof Mob fangsOwnerMob) {
            return fangsOwnerMob;
        }

        return null;
    }

    /**
     * Finds a player behind the damage only when they hit directly or with a projectile they shot.
     * Clouds and other indirect sources do not provoke.
     */
    @Nullable
    private Player resolvePlayerDamager(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }

        if (damager instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Player shooterPlayer) {
                return shooterPlayer;
            }
        }

        return null;
    }

    /**
     * Tags the mob so isInvertedHostileMob rejects it from now on, wakes it and aims it at the
     * player who hit it. After that, the damage handlers let its attacks through and the mob
     * update treats it as a passive attacker.
     */
    private void markHostileAsProvoked(Mob mob, Player attacker) {
        mob.addScoreboardTag(PROVOKED_HOSTILE_TAG);
        mob.setAware(true);
        mob.setTarget(attacker);
    }

    /**
     * Every 4 ticks, decides each survival or adventure player's light mode: bright conditions
     * give blindness, confirmed darkness gives night vision, and neither gives no effect. The
     * decision uses smoothed and raw sunlight, direct sun exposure, regional and local sky samples
     * and isRealDarkness, with thresholds chosen by the current mode, step counters and a 24-tick
     * hold. Other players lose their state and plugin effects.
     */
    private void applyLightInversion(World world) {
        for (Player player : world.getPlayers()) {
            UUID playerId = player.getUniqueId();
            if (!isSurvivalPlayer(player)) {
                clearTrackedPlayerState(playerId);

                removeModManagedPotionEffect(player, PotionEffectType.BLINDNESS);
                removeModManagedPotionEffect(player, PotionEffectType.DARKNESS);
                removeModManagedPotionEffect(player, PotionEffectType.NIGHT_VISION);
                continue;
            }

            LocalLightSample localLightSample = getLocalLightSample(player);
            double targetStrength = getSunlightBrightness(player);
            // A player with no stored strength starts at the target, so a newly tracked player
            // does not ramp up from zero.
            double currentStrength = lightInversionStrengths.getOrDefault(playerId, targetStrength);
            double nextStrength = moveTowards(currentStrength, targetStrength, LIGHT_INVERSION_STRENGTH_STEP);
            lightInversionStrengths.put(playerId, nextStrength);

            PotionEffect blindnessEffect = player.getPotionEffect(PotionEffectType.BLINDNESS);
            PotionEffect nightVisionEffect = player.getPotionEffect(PotionEffectType.NIGHT_VISION);
            boolean hasManagedBlindnessEffect = isModManagedPotionEffect(blindnessEffect);
            boolean hasManagedNightVisionEffect = isModManagedPotionEffect(nightVisionEffect);

            // Without a stored mode, the mode is inferred from plugin-applied effects still on the
            // player, such as after the maps were cleared. Night vision wins if both effects are
            // present.
            LightInversionMode currentMode = lightInversionActiveModes.getOrDefault(
                    playerId,
                    inferLightInversionMode(hasManagedBlindnessEffect, hasManagedNightVisionEffect));
            // Any active blindness, by mode or by effect, selects the lower exit thresholds. A
            // strength of 0.47 keeps blindness that is already active (0.47 ≥ 0.44) but would not
            // start it (0.47 < 0.50).
            boolean blindnessModeActive = currentMode == LightInversionMode.BLINDNESS
                    || hasManagedBlindnessEffect;
            double blindnessThreshold = blindnessModeActive
                    ? LIGHT_INVERSION_MILD_BLINDNESS_EXIT_STRENGTH
                    : LIGHT_INVERSION_MILD_BLINDNESS_MIN_STRENGTH;
            boolean forceBlindness = isRealBrightness(targetStrength, blindnessModeActive);

            boolean nightVisionModeActive = currentMode == LightInversionMode.NIGHT_VISION
                    || hasManagedNightVisionEffect;
            long dayTime = Math.floorMod(world.getTime(), 24000L);
            // With night vision active the night window is 12000 to 1000; otherwise it is 13000 to
            // 23000.
            boolean nightTimeVision = isNightTimeForNightVision(dayTime, nightVisionModeActive);
            Location eye = player.getEyeLocation();
            // Direct sun exposure overrides everything below, including the night window, the
            // confirmation steps and the hold.
            boolean forceBlindnessFromSunlightExposure = isSunlightBurnExposure(
                    world,
                    eye.getBlock(),
                    eye.getBlockX(),
                    eye.getBlockY(),
                    eye.getBlockZ(),
                    localLightSample);
            // The 441-cell regional scan runs only when its result can still change the decision.
            // At night, at or above the strength threshold, or under forced blindness, it cannot.
            boolean regionalDaylightBright = false;
            if (!nightTimeVision && nextStrength < blindnessThreshold && !forceBlindness) {
                regionalDaylightBright = isRegionalDaylightBright(
                        dayTime,
                        sampleRegionalSkyLight(world, eye.getBlockX(), eye.getBlockY(), eye.getBlockZ()),
                        blindnessModeActive);
            }
            // Local sky brightness is ignored while night vision is active, so a bright pocket
            // alone does not start blindness from night vision.
            boolean localSkyBrightForBlindness = !nightVisionModeActive
                    && isLocalSkyBrightForBlindness(localLightSample, blindnessModeActive);
            // At day time 6000 outdoors, a raw sunlight of 0.82 sets forceBlindness even while the
            // smoothed strength is still 0.33, so blindness is chosen at once.
            boolean blindnessDecision = forceBlindnessFromSunlightExposure
                    || (
                    !nightTimeVision && (
                            nextStrength >= blindnessThreshold
                                    || forceBlindness
                                    || regionalDaylightBright
                                    || localSkyBrightForBlindness));

            // Counts consecutive runs with a bright decision and resets at the first run without
            // one.
            int brightSteps = brightnessCandidateSteps.getOrDefault(playerId, 0);
            brightSteps = blindnessDecision ? brightSteps + 1 : 0;
            brightnessCandidateSteps.put(playerId, brightSteps);
            // Moving from night vision to blindness therefore takes 3 bright runs in a row unless
            // direct sun exposure forces it.
            boolean suppressBlindnessSwitch = nightVisionModeActive
                    && blindnessDecision
                    && !forceBlindnessFromSunlightExposure
                    && brightSteps < LIGHT_INVERSION_BRIGHTNESS_CONFIRM_FROM_NIGHT_VISION_STEPS;

            boolean realDarkness = isRealDarkness(player, localLightSample, nightVisionModeActive, dayTime);
            int darkSteps = darknessCandidateSteps.getOrDefault(playerId, 0);
            // Counts consecutive dark runs. With 3 needed to enter, a player stepping into
            // darkness gets night vision on the third dark run, 8 ticks after the first.
            darkSteps = realDarkness ? darkSteps + 1 : 0;
            darknessCandidateSteps.put(playerId, darkSteps);
            int requiredDarkSteps = nightVisionModeActive
                    ? LIGHT_INVERSION_DARKNESS_CONFIRM_EXIT_STEPS
                    : LIGHT_INVERSION_DARKNESS_CONFIRM_ENTER_STEPS;
            boolean nightVisionConfirmed = realDarkness && darkSteps >= requiredDarkSteps;
            // When a blinded player walks into darkness, blindness continues until the darkness is
            // confirmed, instead of dropping to no effect for the runs in between.
            boolean retainBlindnessInDarkTransition = blindnessModeActive
                    && realDarkness
                    && !nightVisionConfirmed;

            LightInversionMode desiredMode;
            if (suppressBlindnessSwitch) {
                // Keep night vision until bright conditions are confirmed over multiple ticks.
                desiredMode = LightInversionMode.NIGHT_VISION;
            } else if (blindnessDecision) {
                // Brightness takes priority immediately.
                desiredMode = LightInversionMode.BLINDNESS;
            } else if (nightVisionConfirmed) {
                // Give night help only when darkness is stable enough.
                desiredMode = LightInversionMode.NIGHT_VISION;
            } else if (retainBlindnessInDarkTransition) {
                // Avoid dropping blindness when a transient dark pocket appears.
                desiredMode = LightInversionMode.BLINDNESS;
            } else {
                desiredMode = LightInversionMode.NONE;
            }

            // A bright decision ends any darkness streak, so night vision later needs a fresh run
            // of dark steps.
            if (desiredMode == LightInversionMode.BLINDNESS && blindnessDecision) {
                darknessCandidateSteps.put(playerId, 0);
            }

            // Changes away from an active mode wait for the hold to end. Changes from NONE are
            // never held. An inferred mode has no stored deadline (default 0), so it is not held
            // either.
            long currentTick = Bukkit.getCurrentTick();
            long holdUntilTick = lightInversionModeHoldUntilTicks.getOrDefault(playerId, 0L);
            boolean holdActive = currentMode != LightInversionMode.NONE && currentTick < holdUntilTick;
            boolean bypassHoldForSunlight = forceBlindnessFromSunlightExposure
                    && desiredMode == LightInversionMode.BLINDNESS;
            // Blindness set at tick 100 holds until tick 124, so a dark reading at tick 112 keeps
            // blindness. Stepping into direct sun during a night vision hold still switches to
            // blindness at once.
            if (holdActive && desiredMode != currentMode && !bypassHoldForSunlight) {
                desiredMode = currentMode;
            }

            // Only a real change restarts the hold; staying in the same mode keeps the old
            // deadline. NONE removes both entries.
            if (desiredMode != currentMode) {
                currentMode = desiredMode;
                if (currentMode == LightInversionMode.NONE) {
                    lightInversionActiveModes.remove(playerId);
                    lightInversionModeHoldUntilTicks.remove(playerId);
                } else {
                    lightInversionActiveModes.put(playerId, currentMode);
                    lightInversionModeHoldUntilTicks.put(playerId, currentTick + LIGHT_INVERSION_MODE_HOLD_TICKS);
                }
            } else if (currentMode == LightInversionMode.NONE) {
                lightInversionActiveModes.remove(playerId);
                lightInversionModeHoldUntilTicks.remove(playerId);
            }

            // Each mode applies its own effect and removes the plugin's other ones. Refreshing
            // only near the end of the effect avoids re-adding it on every run.
            if (currentMode == LightInversionMode.NIGHT_VISION) {
                applyOrRefreshPotionEffect(
                        player,
                        PotionEffectType.NIGHT_VISION,
                        0,
                        LIGHT_INVERSION_NIGHT_VISION_DURATION_TICKS,
                        LIGHT_INVERSION_NIGHT_VISION_REFRESH_THRESHOLD_TICKS);
                removeModManagedPotionEffect(player, PotionEffectType.BLINDNESS);
                removeModManagedPotionEffect(player, PotionEffectType.DARKNESS);
                emitPeriodicLightDebug(player);
                continue;
            }

            if (currentMode == LightInversionMode.BLINDNESS) {
                // Amplifier 1 is used when either the smoothed or the raw strength reaches 0.78.
                // When blindness is only kept through a dark transition, the current plugin
                // effect's amplifier is reused, so the level does not change in between.
                PotionEffect managedBlindnessEffect = hasManagedBlindnessEffect ? blindnessEffect : null;
                int blindnessAmplifier = (nextStrength >= LIGHT_INVERSION_STRONG_BLINDNESS_MIN_STRENGTH
                        || targetStrength >= LIGHT_INVERSION_STRONG_BLINDNESS_MIN_STRENGTH) ? 1 : 0;
                if (!blindnessDecision && managedBlindnessEffect != null) {
                    blindnessAmplifier = managedBlindnessEffect.getAmplifier();
                }

                applyOrRefreshPotionEffect(
                        player,
                        PotionEffectType.BLINDNESS,
                        blindnessAmplifier,
                        LIGHT_INVERSION_BLINDNESS_DURATION_TICKS,
                        LIGHT_INVERSION_BLINDNESS_REFRESH_THRESHOLD_TICKS);
                removeModManagedPotionEffect(player, PotionEffectType.DARKNESS);
                removeModManagedPotionEffect(player, PotionEffectType.NIGHT_VISION);
                emitPeriodicLightDebug(player);
                continue;
            }

            // Neutral light: remove all plugin-managed effects.
            removeModManagedPotionEffect(player, PotionEffectType.NIGHT_VISION);
            removeModManagedPotionEffect(player, PotionEffectType.BLINDNESS);
            removeModManagedPotionEffect(player, PotionEffectType.DARKNESS);
            emitPeriodicLightDebug(player);
        }
    }

    /**
     * Removes one player's entries from every map. Called on quit, when a player leaves survival
     * or adventure, and on disable.
     */
    private void clearTrackedPlayerState(UUID playerId) {
        lightInversionStrengths.remove(playerId);
        lightDebugLastTicks.remove(playerId);
        darknessCandidateSteps.remove(playerId);
        brightnessCandidateSteps.remove(playerId);
        lightInversionActiveModes.remove(playerId);
        lightInversionModeHoldUntilTicks.remove(playerId);
        pendingInvertedSleepWakeTicks.remove(playerId);
    }

    private void clearRuntimeCaches() {
        lightInversionStrengths.clear();
        lightDebugLastTicks.clear();
        darknessCandidateSteps.clear();
        brightnessCandidateSteps.clear();
        lightInversionActiveModes.clear();
        lightInversionModeHoldUntilTicks.clear();
        pendingInvertedSleepWakeTicks.clear();
    }

    /**
     * Each tick, wakes every day sleeper whose scheduled tick has passed and skips their world to
     * night if it is still day there. Entries for offline or dead players are dropped without a
     * wake-up. Finished entries are removed after the loop, since removing from a HashMap while
     * iterating its entry set throws ConcurrentModificationException.
     */
    private void processPendingInvertedSleepWakeups(long tick) {
        if (pendingInvertedSleepWakeTicks.isEmpty()) {
            return;
        }

        List<UUID> completed = new ArrayList<>();
        for (Map.Entry<UUID, Long> entry : pendingInvertedSleepWakeTicks.entrySet()) {
            // Entries whose tick is still ahead stay for a later run.
            if (tick < entry.getValue()) {
                continue;
            }

            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null || !player.isOnline() || player.isDead()) {
                completed.add(entry.getKey());
                continue;
            }

            // The player may already have left the bed; the wake-up is then skipped, but the time
            // skip still happens. The true argument also sets the bed as spawn point.
            if (player.isSleeping()) {
                player.wakeup(true);
            }

            World world = player.getWorld();
            // The time skip happens only in an overworld world, even though the bed handler
            // already checked this at click time, and only while it is still day there: an
            // earlier wake-up in the same world may already have brought the night.
            if (world.getEnvironment() == World.Environment.NORMAL) {
                if (Math.floorMod(world.getTime(), 24000L) < 12000L) {
                    setWorldToNextNight(world);
                }
                player.sendMessage("You slept through the day. Night has fallen.");
            }

            completed.add(entry.getKey());
        }

        for (UUID playerId : completed) {
            pendingInvertedSleepWakeTicks.remove(playerId);
        }
    }

    /**
     * Moves full time forward to day time 13000 of the current day, or of the next day if that is
     * not ahead. From 29000 (day time 5000) it sets 37000. From 38000 (day time 14000), 37000 is
     * behind, so it sets 61000. Using full time keeps the day count moving forward.
     */
    private void setWorldToNextNight(World world) {
        long dayTime = Math.floorMod(world.getTime(), 24000L);
        long worldTime = world.getFullTime();
        long nextNightTime = worldTime - dayTime + 13000L;
        if (nextNightTime <= worldTime) {
            nextNightTime += 24000L;
        }
        world.setFullTime(nextNightTime);
    }

    /**
     * Every 2 ticks, removes DARKNESS, whatever applied it, from survival or adventure players
     * within the 20-block box of any unprovoked warden. Wardens stay hostile under
     * isInvertedHostileMob, but their darkness is removed until a player provokes them.
     */
    private void clearWardenDarkness(World world) {
        for (Player player : world.getPlayers()) {
            if (!player.hasPotionEffect(PotionEffectType.DARKNESS) || !isSurvivalPlayer(player)) {
                continue;
            }

            boolean nearbyWarden = false;
            for (Entity entity : player.getNearbyEntities(PASSIVE_AGGRO_RANGE, PASSIVE_AGGRO_RANGE, PASSIVE_AGGRO_RANGE)) {
                if (entity instanceof Warden warden && !isProvokedHostileMob(warden)) {
                    nearbyWarden = true;
                    break;
                }
            }

            if (nearbyWarden) {
                player.removePotionEffect(PotionEffectType.DARKNESS);
            }
        }
    }

    /**
     * Labels the mode for the status command from raw readings. It reports strong blindness for
     * forced brightness at 0.78 or more, mild blindness for forced brightness or 0.50 or more,
     * then night vision for darkness, and neutral otherwise. Stored modes and holds are not
     * consulted.
     */
    private String describeInvertedLightMode(double sunlightBrightness, boolean realBrightness, boolean realDarkness) {
        if (realBrightness && sunlightBrightness >= LIGHT_INVERSION_STRONG_BLINDNESS_MIN_STRENGTH) {
            return "light->strong_blindness";
        }
        if (realBrightness || sunlightBrightness >= LIGHT_INVERSION_MILD_BLINDNESS_MIN_STRENGTH) {
            return "light->mild_blindness";
        }
        if (realDarkness) {
            return "dark->night_vision";
        }
        return "neutral";
    }

    /**
     * Decides whether the player's darkness earns night vision. Night time or a pitch-black 3x3
     * sample decides at once. Otherwise it needs enough occlusion, a dark local sample, and a dark
     * region or the leak override, then the hard override, the leak override or enough surface
     * depth. The surface and regional scans run only after the occlusion check passes.
     */
    private boolean isRealDarkness(
            Player player,
            LocalLightSample localLightSample,
            boolean nightVisionModeActive,
            long dayTime) {
        if (isNightTimeForNightVision(dayTime, nightVisionModeActive)) {
            return true;
        }
        if (isLocalPitchBlackOverride(localLightSample)) {
            return true;
        }

        Location eye = player.getEyeLocation();
        double daytimeOcclusion = sampleDaytimeOcclusion(player.getWorld(), eye.getBlockX(), eye.getBlockY(), eye.getBlockZ());
        double minOcclusion = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_OCCLUSION
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_OCCLUSION;
        if (daytimeOcclusion < minOcclusion) {
            return false;
        }

        SurfaceDepthSample surfaceDepthSample = sampleSurfaceDepth(player.getWorld(), eye.getBlockX(), eye.getBlockY(), eye.getBlockZ());
        double minSurfaceAverageDepth = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_SURFACE_AVERAGE_DEPTH
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_SURFACE_AVERAGE_DEPTH;
        double minSurfaceDeepFraction = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_SURFACE_DEEP_FRACTION
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_SURFACE_DEEP_FRACTION;
        double averageCombinedThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_REAL_DARKNESS_EXIT_AVERAGE_LIGHT
                : LIGHT_INVERSION_REAL_DARKNESS_ENTER_AVERAGE_LIGHT;
        int maxSkyThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_REAL_DARKNESS_EXIT_MAX_SKY_LIGHT
                : LIGHT_INVERSION_REAL_DARKNESS_ENTER_MAX_SKY_LIGHT;
        double averageSkyThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_REAL_DARKNESS_EXIT_AVERAGE_SKY_LIGHT
                : LIGHT_INVERSION_REAL_DARKNESS_ENTER_AVERAGE_SKY_LIGHT;
        boolean localPass = localLightSample.averageCombinedLight() <= averageCombinedThreshold
                && localLightSample.maxSkyLight() <= maxSkyThreshold
                && localLightSample.averageSkyLight() <= averageSkyThreshold;
        if (!localPass) {
            return false;
        }

        RegionalSkySample regionalSkySample = sampleRegionalSkyLight(player.getWorld(), eye.getBlockX(), eye.getBlockY(), eye.getBlockZ());
        double averageRegionalSkyThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MAX_REGIONAL_AVERAGE_SKY_LIGHT
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MAX_REGIONAL_AVERAGE_SKY_LIGHT;
        double brightFractionThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MAX_REGIONAL_BRIGHT_FRACTION
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MAX_REGIONAL_BRIGHT_FRACTION;
        boolean regionalPass = regionalSkySample.averageSkyLight() <= averageRegionalSkyThreshold
                && regionalSkySample.brightFraction() <= brightFractionThreshold;
        // The leak override lets deep, well-covered spots with a black local sample count as dark
        // even when the regional sample sees bright cells.
        boolean regionalLeakOverride = isRegionalLeakOverride(
                daytimeOcclusion,
                minOcclusion,
                surfaceDepthSample,
                minSurfaceAverageDepth,
                minSurfaceDeepFraction,
                localLightSample);
        if (!regionalPass && !regionalLeakOverride) {
            return false;
        }

        // The hard override skips the surface-depth checks. An occlusion of 5.5 or more, a
        // regional average of at most 0.8 and a local sample with no sky light are enough.
        if (isHardDarknessOverride(daytimeOcclusion, regionalSkySample, localLightSample)) {
            return true;
        }

        if (regionalLeakOverride) {
            return true;
        }

        if (surfaceDepthSample.averageDepth() < minSurfaceAverageDepth) {
            return false;
        }

        // Relaxation only lowers the deep-fraction minimum to 0.28, in near-total darkness;
        // Math.min keeps a minimum that is already lower.
        double effectiveMinSurfaceDeepFraction = minSurfaceDeepFraction;
        if (surfaceDepthSample.deepFraction() < minSurfaceDeepFraction
                && canRelaxSurfaceDeepFractionThreshold(regionalSkySample, localLightSample)) {
            effectiveMinSurfaceDeepFraction = Math.min(
                    minSurfaceDeepFraction,
                    LIGHT_INVERSION_DAYTIME_DARKNESS_RELAXED_MIN_SURFACE_DEEP_FRACTION);
        }

        return surfaceDepthSample.deepFraction() >= effectiveMinSurfaceDeepFraction;
    }

    /**
     * Sends a one-line summary to tagged players at most once per 20 ticks. Untagged players lose
     * their rate-limit entry, so turning debug back on prints at once.
     */
    private void emitPeriodicLightDebug(Player player) {
        if (!player.getScoreboardTags().contains(LIGHT_INVERSION_DEBUG_TAG)) {
            lightDebugLastTicks.remove(player.getUniqueId());
            return;
        }

        long tick = Bukkit.getCurrentTick();
        Long lastTick = lightDebugLastTicks.get(player.getUniqueId());
        if (lastTick != null && (tick - lastTick) < LIGHT_INVERSION_DEBUG_INTERVAL_TICKS) {
            return;
        }

        lightDebugLastTicks.put(player.getUniqueId(), tick);
        LightDebugSnapshot snapshot = createLightDebugSnapshot(player.getWorld(), player);
        player.sendMessage(snapshot.summaryLine());
    }

    /**
     * Rebuilds the decisions of applyLightInversion and isRealDarkness from current readings,
     * without changing any state, and adds a reason label. Step counters are read as stored, so
     * they show the last run's values. The regional daylight check is evaluated here in every
     * case.
     */
    private LightDebugSnapshot createLightDebugSnapshot(World world, Player player) {
        Location eye = player.getEyeLocation();
        LocalLightSample localLightSample = getLocalLightSample(player);
        PotionEffect nightVisionEffect = player.getPotionEffect(PotionEffectType.NIGHT_VISION);
        PotionEffect blindnessEffect = player.getPotionEffect(PotionEffectType.BLINDNESS);
        boolean hasNightVisionEffect = isModManagedPotionEffect(nightVisionEffect);
        int nightVisionDuration = hasNightVisionEffect ? nightVisionEffect.getDuration() : 0;
        boolean hasBlindnessEffect = isModManagedPotionEffect(blindnessEffect);
        int blindnessDuration = hasBlindnessEffect ? blindnessEffect.getDuration() : 0;
        LightInversionMode activeMode = lightInversionActiveModes.getOrDefault(
                player.getUniqueId(),
                inferLightInversionMode(hasBlindnessEffect, hasNightVisionEffect));
        boolean blindnessModeActive = activeMode == LightInversionMode.BLINDNESS || hasBlindnessEffect;
        boolean nightVisionModeActive = activeMode == LightInversionMode.NIGHT_VISION || hasNightVisionEffect;
        long dayTime = Math.floorMod(world.getTime(), 24000L);
        boolean nightTimeVision = isNightTimeForNightVision(dayTime, nightVisionModeActive);
        int darkSteps = darknessCandidateSteps.getOrDefault(player.getUniqueId(), 0);
        int requiredDarkSteps = nightVisionModeActive
                ? LIGHT_INVERSION_DARKNESS_CONFIRM_EXIT_STEPS
                : LIGHT_INVERSION_DARKNESS_CONFIRM_ENTER_STEPS;
        int brightSteps = brightnessCandidateSteps.getOrDefault(player.getUniqueId(), 0);
        int requiredBrightSteps = LIGHT_INVERSION_BRIGHTNESS_CONFIRM_FROM_NIGHT_VISION_STEPS;
        double targetStrength = getSunlightBrightness(player);
        double currentStrength = lightInversionStrengths.getOrDefault(player.getUniqueId(), targetStrength);
        double nextStrength = moveTowards(currentStrength, targetStrength, LIGHT_INVERSION_STRENGTH_STEP);
        double blindnessThreshold = blindnessModeActive
                ? LIGHT_INVERSION_MILD_BLINDNESS_EXIT_STRENGTH
                : LIGHT_INVERSION_MILD_BLINDNESS_MIN_STRENGTH;
        boolean forceBlindness = isRealBrightness(targetStrength, blindnessModeActive);
        boolean forceBlindnessFromSunlightExposure = isSunlightBurnExposure(
                world,
                eye.getBlock(),
                eye.getBlockX(),
                eye.getBlockY(),
                eye.getBlockZ(),
                localLightSample);
        double daytimeOcclusion = sampleDaytimeOcclusion(world, eye.getBlockX(), eye.getBlockY(), eye.getBlockZ());
        double minOcclusion = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_OCCLUSION
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_OCCLUSION;
        boolean occlusionPass = daytimeOcclusion >= minOcclusion;
        SurfaceDepthSample surfaceDepthSample = sampleSurfaceDepth(world, eye.getBlockX(), eye.getBlockY(), eye.getBlockZ());
        double minSurfaceAverageDepth = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_SURFACE_AVERAGE_DEPTH
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_SURFACE_AVERAGE_DEPTH;
        double minSurfaceDeepFraction = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MIN_SURFACE_DEEP_FRACTION
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MIN_SURFACE_DEEP_FRACTION;
        boolean surfaceAveragePass = surfaceDepthSample.averageDepth() >= minSurfaceAverageDepth;
        RegionalSkySample regionalSkySample = sampleRegionalSkyLight(world, eye.getBlockX(), eye.getBlockY(), eye.getBlockZ());
        double averageRegionalSkyThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MAX_REGIONAL_AVERAGE_SKY_LIGHT
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MAX_REGIONAL_AVERAGE_SKY_LIGHT;
        double brightFractionThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_DAYTIME_DARKNESS_EXIT_MAX_REGIONAL_BRIGHT_FRACTION
                : LIGHT_INVERSION_DAYTIME_DARKNESS_ENTER_MAX_REGIONAL_BRIGHT_FRACTION;
        boolean regionalPass = regionalSkySample.averageSkyLight() <= averageRegionalSkyThreshold
                && regionalSkySample.brightFraction() <= brightFractionThreshold;
        boolean regionalDaylightBright = isRegionalDaylightBright(dayTime, regionalSkySample, blindnessModeActive);
        boolean localSkyBrightForBlindness = !nightVisionModeActive
                && isLocalSkyBrightForBlindness(localLightSample, blindnessModeActive);
        boolean blindnessDecision = forceBlindnessFromSunlightExposure
                || (
                !nightTimeVision && (
                        nextStrength >= blindnessThreshold
                                || forceBlindness
                                || regionalDaylightBright
                                || localSkyBrightForBlindness));
        boolean suppressBlindnessSwitch = nightVisionModeActive
                && blindnessDecision
                && !forceBlindnessFromSunlightExposure
                && brightSteps < requiredBrightSteps;
        double averageCombinedThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_REAL_DARKNESS_EXIT_AVERAGE_LIGHT
                : LIGHT_INVERSION_REAL_DARKNESS_ENTER_AVERAGE_LIGHT;
        int maxSkyThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_REAL_DARKNESS_EXIT_MAX_SKY_LIGHT
                : LIGHT_INVERSION_REAL_DARKNESS_ENTER_MAX_SKY_LIGHT;
        double averageSkyThreshold = nightVisionModeActive
                ? LIGHT_INVERSION_REAL_DARKNESS_EXIT_AVERAGE_SKY_LIGHT
                : LIGHT_INVERSION_REAL_DARKNESS_ENTER_AVERAGE_SKY_LIGHT;
        boolean localPass = localLightSample.averageCombinedLight() <= averageCombinedThreshold
                && localLightSample.maxSkyLight() <= maxSkyThreshold
                && localLightSample.averageSkyLight() <= averageSkyThreshold;
        boolean localPitchBlackOverride = isLocalPitchBlackOverride(localLightSample);
        boolean regionalLeakOverride = isRegionalLeakOverride(
                daytimeOcclusion,
                minOcclusion,
                surfaceDepthSample,
                minSurfaceAverageDepth,
                minSurfaceDeepFraction,
                localLightSample);
        boolean allowRelaxedDeepFraction = regionalPass
                && localPass
                && canRelaxSurfaceDeepFractionThreshold(regionalSkySample, localLightSample);
        double effectiveMinSurfaceDeepFraction = minSurfaceDeepFraction;
        if (allowRelaxedDeepFraction) {
            effectiveMinSurfaceDeepFraction = Math.min(
                    minSurfaceDeepFraction,
                    LIGHT_INVERSION_DAYTIME_DARKNESS_RELAXED_MIN_SURFACE_DEEP_FRACTION);
        }
        boolean surfaceDeepPass = surfaceDepthSample.deepFraction() >= effectiveMinSurfaceDeepFraction;
        boolean surfacePass = surfaceAveragePass && surfaceDeepPass;
        // The hard override is combined with the occlusion, regional and local passes, because
        // isRealDarkness only reaches it after those checks. realDarkness below therefore gives
        // the same result as isRealDarkness.
        boolean hardDarknessOverride = occlusionPass
                && regionalPass
                && localPass
                && isHardDarknessOverride(daytimeOcclusion, regionalSkySample, localLightSample);
        boolean realDarkness = nightTimeVision
                || localPitchBlackOverride
                || hardDarknessOverride
                || regionalLeakOverride
                || (occlusionPass && surfacePass && regionalPass && localPass);
        boolean nightVisionConfirmed = realDarkness && darkSteps >= requiredDarkSteps;
        boolean retainBlindnessInDarkTransition = blindnessModeActive
                && realDarkness
                && !nightVisionConfirmed;
        LightInversionMode desiredMode;
        if (suppressBlindnessSwitch) {
            desiredMode = LightInversionMode.NIGHT_VISION;
        } else if (blindnessDecision) {
            desiredMode = LightInversionMode.BLINDNESS;
        } else if (nightVisionConfirmed) {
            desiredMode = LightInversionMode.NIGHT_VISION;
        } else if (retainBlindnessInDarkTransition) {
            desiredMode = LightInversionMode.BLINDNESS;
        } else {
            desiredMode = LightInversionMode.NONE;
        }
        long holdRemainingTicks = activeMode == LightInversionMode.NONE
                ? 0L
                : Math.max(0L, lightInversionModeHoldUntilTicks.getOrDefault(player.getUniqueId(), 0L) - Bukkit.getCurrentTick());

        // The label names the first override that made darkness true. Otherwise it names the first
        // failed check in the order occlusion, regional, local, surface average, deep fraction; if
        // none failed it is pass.
        String failReason;
        if (nightTimeVision) {
            failReason = "night_time_override";
        } else if (localPitchBlackOverride) {
            failReason = "local_pitch_black_override";
        } else if (regionalLeakOverride) {
            failReason = "regional_leak_override";
        } else if (hardDarknessOverride) {
            failReason = "hard_darkness_override";
        } else if (!occlusionPass) {
            failReason = "occlusion";
        } else if (!regionalPass) {
            failReason = (regionalSkySample.averageSkyLight() > averageRegionalSkyThreshold)
                    ? "regional_average_sky"
                    : "regional_bright_fraction";
        } else if (!localPass) {
            if (localLightSample.averageCombinedLight() > averageCombinedThreshold) {
                failReason = "local_average_combined";
            } else if (localLightSample.maxSkyLight() > maxSkyThreshold) {
                failReason = "local_max_sky";
            } else {
                failReason = "local_average_sky";
            }
        } else if (!surfaceAveragePass) {
            failReason = "surface_average_depth";
        } else if (!surfaceDeepPass) {
            failReason = "surface_deep_fraction";
        } else {
            failReason = "pass";
        }

        return new LightDebugSnapshot(
                realDarkness,
                failReason,
                dayTime,
                hasNightVisionEffect,
                nightVisionDuration,
                hasBlindnessEffect,
                blindnessDuration,
                blindnessDecision,
                darkSteps,
                requiredDarkSteps,
                brightSteps,
                requiredBrightSteps,
                suppressBlindnessSwitch,
                activeMode,
                desiredMode,
                holdRemainingTicks,
                nextStrength,
                blindnessThreshold,
                forceBlindness,
                regionalDaylightBright,
                daytimeOcclusion,
                minOcclusion,
                surfaceDepthSample.averageDepth(),
                minSurfaceAverageDepth,
                surfaceDepthSample.deepFraction(),
                effectiveMinSurfaceDeepFraction,
                regionalSkySample.averageSkyLight(),
                averageRegionalSkyThreshold,
                regionalSkySample.brightFraction(),
                brightFractionThreshold,
                localLightSample.averageCombinedLight(),
                averageCombinedThreshold,
                localLightSample.maxSkyLight(),
                maxSkyThreshold,
                localLightSample.averageSkyLight(),
                averageSkyThreshold);
    }

    /**
     * Averages column occlusion over the 3x3 columns around the eye. Open air at eye level under
     * four opaque blocks with open sky above gives 4.0 in every column, above the 3.4 needed to
     * enter darkness.
     */
    private double sampleDaytimeOcclusion(World world, int x, int y, int z) {
        double occlusionSum = 0.0D;
        int columnCount = 0;
        for (int xOffset = -LIGHT_INVERSION_DAYTIME_DARKNESS_OCCLUSION_RADIUS; xOffset <= LIGHT_INVERSION_DAYTIME_DARKNESS_OCCLUSION_RADIUS; xOffset++) {
            for (int zOffset = -LIGHT_INVERSION_DAYTIME_DARKNESS_OCCLUSION_RADIUS; zOffset <= LIGHT_INVERSION_DAYTIME_DARKNESS_OCCLUSION_RADIUS; zOffset++) {
                occlusionSum += sampleDaytimeColumnOcclusion(world, x + xOffset, y, z + zOffset);
                columnCount += 1;
            }
        }

        if (columnCount == 0) {
            return 0.0D;
        }

        return occlusionSum / columnCount;
    }

    /**
     * Adds up the occlusion of blocks from the eye upward, at most 33 blocks (depth 0 to 32). It
     * stops at the first block at or above the column's highest block with sky light 14 or more.
     * Below that point, air adds nothing and the scan continues.
     */
    private double sampleDaytimeColumnOcclusion(World world, int x, int y, int z) {
        double occlusion = 0.0D;
        int firstOpenSkyY = world.getHighestBlockYAt(x, z) + 1;

        for (int depth = 0; depth <= LIGHT_INVERSION_DAYTIME_DARKNESS_SKY_SCAN_DEPTH; depth++) {
            int sampleY = y + depth;
            Block sampleBlock = world.getBlockAt(x, sampleY, z);

            if (sampleY >= firstOpenSkyY && sampleBlock.getLightFromSky() >= LIGHT_INVERSION_DAYTIME_BRIGHT_SKY_LIGHT_LEVEL) {
                break;
            }

            occlusion += getDaytimeBlockOcclusion(sampleBlock);
        }

        return occlusion;
    }

    /**
     * Measures how far the surface (highest motion-blocking non-leaf block) lies above the eye
     * over 169 columns; negative depths count as 0. An eye at y 40 under terrain at 60 gives depth
     * 20, a deep column. An eye at y 70 on open ground gives 0.
     */
    private SurfaceDepthSample sampleSurfaceDepth(World world, int x, int y, int z) {
        double depthSum = 0.0D;
        int sampleCount = 0;
        int deepCount = 0;
        for (int xOffset = -LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_RADIUS; xOffset <= LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_RADIUS; xOffset += LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_STEP) {
            for (int zOffset = -LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_RADIUS; zOffset <= LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_RADIUS; zOffset += LIGHT_INVERSION_DAYTIME_SURFACE_SAMPLE_STEP) {
                int surfaceY = world.getHighestBlockYAt(x + xOffset, z + zOffset, HeightMap.MOTION_BLOCKING_NO_LEAVES);
                int depth = Math.max(0, surfaceY - y);
                depthSum += depth;
                if (depth >= LIGHT_INVERSION_DAYTIME_SURFACE_DEEP_DEPTH) {
                    deepCount += 1;
                }
                sampleCount += 1;
            }
        }

        if (sampleCount == 0) {
            return new SurfaceDepthSample(0.0D, 0.0D);
        }

        return new SurfaceDepthSample(depthSum / sampleCount, deepCount / (double) sampleCount);
    }

    /**
     * Weights how much a block blocks light: air 0, leaves 0.20, occluding blocks 1.0, other solid
     * blocks 0.55, everything else 0.20. Leaves are checked first, so they get 0.20 whatever the
     * later tests would say.
     */
    private double getDaytimeBlockOcclusion(Block block) {
        Material material = block.getType();
        if (material.isAir()) {
            return 0.0D;
        }

        if (Tag.LEAVES.isTagged(material)) {
            return LIGHT_INVERSION_LEAF_OCCLUSION_WEIGHT;
        }

        if (material.isOccluding()) {
            return 1.0D;
        }

        if (material.isSolid()) {
            return 0.55D;
        }

        return 0.20D;
    }

    /**
     * Samples sky light over a 21x21 square at eye height and returns the average level and the
     * fraction of cells at 8 or more. 100 bright cells out of 441 give a fraction of about 0.23.
     */
    private RegionalSkySample sampleRegionalSkyLight(World world, int x, int y, int z) {
        double skyLightSum = 0.0D;
        int sampleCount = 0;
        int brightCount = 0;
        for (int xOffset = -LIGHT_INVERSION_DAYTIME_REGIONAL_SKY_SAMPLE_RADIUS; xOffset <= LIGHT_INVERSION_DAYTIME_REGIONAL_SKY_SAMPLE_RADIUS; xOffset++) {
            for (int zOffset = -LIGHT_INVERSION_DAYTIME_REGIONAL_SKY_SAMPLE_RADIUS; zOffset <= LIGHT_INVERSION_DAYTIME_REGIONAL_SKY_SAMPLE_RADIUS; zOffset++) {
                Block sampleBlock = world.getBlockAt(x + xOffset, y, z + zOffset);
                int skyLight = sampleBlock.getLightFromSky();
                skyLightSum += skyLight;
                if (skyLight >= LIGHT_INVERSION_DAYTIME_REGIONAL_BRIGHT_SKY_LIGHT_LEVEL) {
                    brightCount += 1;
                }
                sampleCount += 1;
            }
        }

        if (sampleCount == 0) {
            int skyLight = world.getBlockAt(x, y, z).getLightFromSky();
            double brightFraction = skyLight >= LIGHT_INVERSION_DAYTIME_REGIONAL_BRIGHT_SKY_LIGHT_LEVEL ? 1.0D : 0.0D;
            return new RegionalSkySample(skyLight, brightFraction);
        }

        return new RegionalSkySample(skyLightSum / sampleCount, brightCount / (double) sampleCount);
    }

    /**
     * The active window wraps past the end of the day, hence the or; the entering window does not,
     * hence the and.
     */
    private boolean isNightTimeForNightVision(long dayTime, boolean nightVisionModeActive) {
        if (nightVisionModeActive) {
            return dayTime >= LIGHT_INVERSION_NIGHT_VISION_TIME_EXIT_START
                    || dayTime <= LIGHT_INVERSION_NIGHT_VISION_TIME_EXIT_END;
        }

        return dayTime >= LIGHT_INVERSION_NIGHT_VISION_TIME_ENTER_START
                && dayTime <= LIGHT_INVERSION_NIGHT_VISION_TIME_ENTER_END;
    }

    /**
     * Raw brightness test with hysteresis. A value of 0.55 keeps blindness that is already active
     * (0.55 ≥ 0.50) but does not start it (0.55 < 0.62).
     */
    private boolean isRealBrightness(double sunlightBrightness, boolean blindnessModeActive) {
        double threshold = blindnessModeActive
                ? LIGHT_INVERSION_BLINDNESS_FORCE_EXIT_SUNLIGHT
                : LIGHT_INVERSION_BLINDNESS_FORCE_ENTER_SUNLIGHT;
        return sunlightBrightness >= threshold;
    }

    /**
     * Returns false outside day times 1000 to 12000 whatever the sample says. Inside that range,
     * either a high average or a large bright fraction is enough.
     */
    private boolean isRegionalDaylightBright(
            long dayTime,
            RegionalSkySample regionalSkySample,
            boolean blindnessModeActive) {
        if (dayTime < LIGHT_INVERSION_DAYLIGHT_FORCE_START || dayTime > LIGHT_INVERSION_DAYLIGHT_FORCE_END) {
            return false;
        }

        double minAverageRegionalSky = blindnessModeActive
                ? LIGHT_INVERSION_DAYLIGHT_FORCE_EXIT_MIN_REGIONAL_AVERAGE_SKY_LIGHT
                : LIGHT_INVERSION_DAYLIGHT_FORCE_ENTER_MIN_REGIONAL_AVERAGE_SKY_LIGHT;
        double minBrightFraction = blindnessModeActive
                ? LIGHT_INVERSION_DAYLIGHT_FORCE_EXIT_MIN_REGIONAL_BRIGHT_FRACTION
                : LIGHT_INVERSION_DAYLIGHT_FORCE_ENTER_MIN_REGIONAL_BRIGHT_FRACTION;
        return regionalSkySample.averageSkyLight() >= minAverageRegionalSky
                || regionalSkySample.brightFraction() >= minBrightFraction;
    }

    /**
     * Both the average and the maximum must pass. An average of 7.5 with a maximum of 9 fails the
     * entering test (9 < 10) but passes while blindness is active (9 ≥ 8).
     */
    private boolean isLocalSkyBrightForBlindness(LocalLightSample localLightSample, boolean blindnessModeActive) {
        double minAverageSky = blindnessModeActive
                ? LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_EXIT_MIN_AVERAGE_SKY_LIGHT
                : LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_ENTER_MIN_AVERAGE_SKY_LIGHT;
        int minMaxSky = blindnessModeActive
                ? LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_EXIT_MIN_MAX_SKY_LIGHT
                : LIGHT_INVERSION_LOCAL_SKY_BLINDNESS_ENTER_MIN_MAX_SKY_LIGHT;
        return localLightSample.averageSkyLight() >= minAverageSky
                && localLightSample.maxSkyLight() >= minMaxSky;
    }

    /**
     * All four limits must hold before the surface deep-fraction minimum may be lowered.
     */
    private boolean canRelaxSurfaceDeepFractionThreshold(RegionalSkySample regionalSkySample, LocalLightSample localLightSample) {
        return regionalSkySample.averageSkyLight() <= LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_REGIONAL_AVERAGE_SKY_LIGHT
                && regionalSkySample.brightFraction() <= LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_REGIONAL_BRIGHT_FRACTION
                && localLightSample.averageSkyLight() <= LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_LOCAL_AVERAGE_SKY_LIGHT
                && localLightSample.maxSkyLight() <= LIGHT_INVERSION_DAYTIME_DARKNESS_RELAX_MAX_LOCAL_MAX_SKY_LIGHT;
    }

    /**
     * Every condition must hold. The override sits outside the enter/exit hysteresis, because
     * these limits do not depend on the active mode.
     */
    private boolean isHardDarknessOverride(double daytimeOcclusion, RegionalSkySample regionalSkySample, LocalLightSample localLightSample) {
        return daytimeOcclusion >= LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MIN_OCCLUSION
                && regionalSkySample.averageSkyLight() <= LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_REGIONAL_AVERAGE_SKY_LIGHT
                && regionalSkySample.brightFraction() <= LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_REGIONAL_BRIGHT_FRACTION
                && localLightSample.averageSkyLight() <= LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_LOCAL_AVERAGE_SKY_LIGHT
                && localLightSample.maxSkyLight() <= LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_LOCAL_MAX_SKY_LIGHT
                && localLightSample.averageCombinedLight() <= LIGHT_INVERSION_HARD_DARKNESS_OVERRIDE_MAX_LOCAL_AVERAGE_COMBINED_LIGHT;
    }

    /**
     * Each minimum is the larger of the mode's own threshold and the override's, so the override
     * is never looser than the normal checks. With night vision active, occlusion needs max(2.6,
     * 4.5) = 4.5.
     */
    private boolean isRegionalLeakOverride(
            double daytimeOcclusion,
            double minOcclusion,
            SurfaceDepthSample surfaceDepthSample,
            double minSurfaceAverageDepth,
            double minSurfaceDeepFraction,
            LocalLightSample localLightSample) {
        double requiredOcclusion = Math.max(minOcclusion, LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MIN_OCCLUSION);
        double requiredSurfaceAverageDepth = Math.max(minSurfaceAverageDepth, LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MIN_SURFACE_AVERAGE_DEPTH);
        double requiredSurfaceDeepFraction = Math.max(minSurfaceDeepFraction, LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MIN_SURFACE_DEEP_FRACTION);

        return daytimeOcclusion >= requiredOcclusion
                && surfaceDepthSample.averageDepth() >= requiredSurfaceAverageDepth
                && surfaceDepthSample.deepFraction() >= requiredSurfaceDeepFraction
                && localLightSample.averageCombinedLight() <= LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MAX_LOCAL_AVERAGE_COMBINED_LIGHT
                && localLightSample.averageSkyLight() <= LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MAX_LOCAL_AVERAGE_SKY_LIGHT
                && localLightSample.maxSkyLight() <= LIGHT_INVERSION_REGIONAL_LEAK_OVERRIDE_MAX_LOCAL_MAX_SKY_LIGHT;
    }

    /**
     * Uses no column or area scan, so it is the cheapest darkness test and runs right after the
     * night-time check.
     */
    private boolean isLocalPitchBlackOverride(LocalLightSample localLightSample) {
        return localLightSample.averageCombinedLight() <= LIGHT_INVERSION_LOCAL_PITCH_BLACK_OVERRIDE_MAX_LOCAL_AVERAGE_COMBINED_LIGHT
                && localLightSample.averageSkyLight() <= LIGHT_INVERSION_LOCAL_PITCH_BLACK_OVERRIDE_MAX_LOCAL_AVERAGE_SKY_LIGHT
                && localLightSample.maxSkyLight() <= LIGHT_INVERSION_LOCAL_PITCH_BLACK_OVERRIDE_MAX_LOCAL_MAX_SKY_LIGHT;
    }

    /**
     * Night vision takes precedence when both plugin effects are present.
     */
    private LightInversionMode inferLightInversionMode(boolean blindnessModeActive, boolean nightVisionModeActive) {
        if (nightVisionModeActive) {
            return LightInversionMode.NIGHT_VISION;
        }
        if (blindnessModeActive) {
            return LightInversionMode.BLINDNESS;
        }
        return LightInversionMode.NONE;
    }

    /**
     * Reads 9 blocks in a 3x3 square at eye height and returns the highest and average combined
     * light and the highest and average sky light. The zero-count branch only applies if the
     * radius constant were negative.
     */
    private LocalLightSample getLocalLightSample(Player player) {
        Location eye = player.getEyeLocation();
        World world = player.getWorld();
        int baseX = eye.getBlockX();
        int baseY = eye.getBlockY();
        int baseZ = eye.getBlockZ();

        int maxCombinedLight = 0;
        int maxSkyLight = 0;
        double combinedLightSum = 0.0D;
        double skyLightSum = 0.0D;
        int sampleCount = 0;

        for (int x = -LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; x <= LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; x++) {
            for (int z = -LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; z <= LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; z++) {
                Block sampleBlock = world.getBlockAt(baseX + x, baseY, baseZ + z);
                int combinedLight = sampleBlock.getLightLevel();
                int skyLight = sampleBlock.getLightFromSky();
                maxCombinedLight = Math.max(maxCombinedLight, combinedLight);
                maxSkyLight = Math.max(maxSkyLight, skyLight);
                combinedLightSum += combinedLight;
                skyLightSum += skyLight;
                sampleCount += 1;
            }
        }

        if (sampleCount == 0) {
            Block centerBlock = world.getBlockAt(baseX, baseY, baseZ);
            int combinedLight = centerBlock.getLightLevel();
            int skyLight = centerBlock.getLightFromSky();
            return new LocalLightSample(combinedLight, combinedLight, skyLight, skyLight);
        }

        return new LocalLightSample(
                maxCombinedLight,
                combinedLightSum / sampleCount,
                maxSkyLight,
                skyLightSum / sampleCount);
    }

    /**
     * Used only by the status command: the centre block's sky and block light plus the blended
     * perceived brightness of the 3x3 square.
     */
    private LightSample getLightSample(Player player) {
        Location eye = player.getEyeLocation();
        World world = player.getWorld();
        int baseX = eye.getBlockX();
        int baseY = eye.getBlockY();
        int baseZ = eye.getBlockZ();
        Block centerBlock = world.getBlockAt(baseX, baseY, baseZ);

        double sampleSum = 0.0D;
        double sampleMax = 0.0D;
        int sampleCount = 0;

        for (int x = -LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; x <= LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; x++) {
            for (int z = -LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; z <= LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; z++) {
                Block sampleBlock = world.getBlockAt(baseX + x, baseY, baseZ + z);
                double sample = samplePerceivedBrightness(world, sampleBlock);
                sampleSum += sample;
                sampleMax = Math.max(sampleMax, sample);
                sampleCount += 1;
            }
        }

        if (sampleCount == 0) {
            double perceived = samplePerceivedBrightness(world, centerBlock);
            return new LightSample(centerBlock.getLightFromSky(), centerBlock.getLightFromBlocks(), perceived);
        }

        double sampleAverage = sampleSum / sampleCount;
        double perceived = clamp((sampleAverage * LIGHT_INVERSION_SAMPLE_AVERAGE_WEIGHT)
                + (sampleMax * LIGHT_INVERSION_SAMPLE_MAX_WEIGHT), 0.0D, 1.0D);
        return new LightSample(centerBlock.getLightFromSky(), centerBlock.getLightFromBlocks(), perceived);
    }

    /**
     * Blends the per-block sunlight brightness over the 3x3 square, 58% average and 42% maximum,
     * into a value from 0 to 0.82. applyLightInversion uses this value as the target its smoothed
     * strength moves toward.
     */
    private double getSunlightBrightness(Player player) {
        Location eye = player.getEyeLocation();
        World world = player.getWorld();
        int baseX = eye.getBlockX();
        int baseY = eye.getBlockY();
        int baseZ = eye.getBlockZ();
        Block centerBlock = world.getBlockAt(baseX, baseY, baseZ);

        double sampleSum = 0.0D;
        double sampleMax = 0.0D;
        int sampleCount = 0;

        for (int x = -LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; x <= LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; x++) {
            for (int z = -LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; z <= LIGHT_INVERSION_SAMPLE_RADIUS_BLOCKS; z++) {
                Block sampleBlock = world.getBlockAt(baseX + x, baseY, baseZ + z);
                double sample = sampleSunlightBrightness(world, sampleBlock);
                sampleSum += sample;
                sampleMax = Math.max(sampleMax, sample);
                sampleCount += 1;
            }
        }

        if (sampleCount == 0) {
            return sampleSunlightBrightness(world, centerBlock);
        }

        double sampleAverage = sampleSum / sampleCount;
        return clamp((sampleAverage * LIGHT_INVERSION_SAMPLE_AVERAGE_WEIGHT)
                + (sampleMax * LIGHT_INVERSION_SAMPLE_MAX_WEIGHT), 0.0D, 1.0D);
    }

    /**
     * Scales sky light (0..15 becomes 0..1) by a time factor, a weather factor and 0.82. The time
     * factor is 0.25 + 0.75 × (cos(angle) + 1) / 2, with angle 0 at day time 6000: 1.0 at 6000,
     * 0.625 at 0 and 12000, 0.25 at 18000. Noon sky light 15 gives 0.82 in clear weather, about
     * 0.53 in rain and about 0.29 in thunder.
     */
    private double sampleSunlightBrightness(World world, Block block) {
        double skyLight = block.getLightFromSky() / 15.0D;
        if (block.getLightFromSky() <= 0) {
            skyLight *= SKY_NO_VIEW_MULTIPLIER;
        }

        long dayTime = world.getTime() % 24000L;
        // The remainder is negative before day time 6000, but cosine is even, so -6000 and 6000
        // give the same factor.
        double sunAngle = ((dayTime - 6000L) % 24000L) / 24000.0D * Math.PI * 2.0D;
        double daylightFactor = (Math.cos(sunAngle) + 1.0D) * 0.5D;
        double skyTimeFactor = MIN_SKY_BRIGHTNESS_FACTOR + (daylightFactor * (1.0D - MIN_SKY_BRIGHTNESS_FACTOR));
        skyLight *= skyTimeFactor;

        double weatherFactor = 1.0D;
        if (world.hasStorm()) {
            weatherFactor -= STORM_DARKENING_FACTOR;
        }
        if (world.isThundering()) {
            weatherFactor -= THUNDER_DARKENING_FACTOR;
        }

        weatherFactor = clamp(weatherFactor, MIN_WEATHER_FACTOR, 1.0D);
        skyLight *= weatherFactor;

        return clamp(skyLight * SKY_CONTRIBUTION_WEIGHT, 0.0D, 1.0D);
    }

    /**
     * Like sampleSunlightBrightness, but also mixes in block light: the stronger of weighted sky
     * light (×0.82) and block light (×0.90), plus 35% of the weaker. Noon sky 15 with block light
     * 14 gives 0.84 + 0.35 × 0.82 ≈ 1.13, clamped to 1.0.
     */
    private double samplePerceivedBrightness(World world, Block block) {
        double skyLight = block.getLightFromSky() / 15.0D;
        double blockLight = block.getLightFromBlocks() / 15.0D;

        if (block.getLightFromSky() <= 0) {
            skyLight *= SKY_NO_VIEW_MULTIPLIER;
        }

        long dayTime = world.getTime() % 24000L;
        double sunAngle = ((dayTime - 6000L) % 24000L) / 24000.0D * Math.PI * 2.0D;
        double daylightFactor = (Math.cos(sunAngle) + 1.0D) * 0.5D;
        double skyTimeFactor = MIN_SKY_BRIGHTNESS_FACTOR + (daylightFactor * (1.0D - MIN_SKY_BRIGHTNESS_FACTOR));
        skyLight *= skyTimeFactor;

        double weatherFactor = 1.0D;
        if (world.hasStorm()) {
            weatherFactor -= STORM_DARKENING_FACTOR;
        }
        if (world.isThundering()) {
            weatherFactor -= THUNDER_DARKENING_FACTOR;
        }

        weatherFactor = clamp(weatherFactor, MIN_WEATHER_FACTOR, 1.0D);
        skyLight *= weatherFactor;

        double primary = Math.max(skyLight * SKY_CONTRIBUTION_WEIGHT, blockLight * BLOCK_CONTRIBUTION_WEIGHT);
        double secondary = Math.min(skyLight * SKY_CONTRIBUTION_WEIGHT, blockLight * BLOCK_CONTRIBUTION_WEIGHT);
        return clamp(primary + (secondary * SECONDARY_LIGHT_WEIGHT), 0.0D, 1.0D);
    }

    /**
     * Moves current toward target by the larger of baseStep and 40% of the gap, and snaps to
     * target once the gap is within baseStep. From 0 toward 0.82 with step 0.18 it gives 0.328,
     * then 0.525, then 0.705, then 0.82.
     */
    private double moveTowards(double current, double target, double baseStep) {
        double delta = Math.abs(target - current);
        if (delta <= baseStep) {
            return target;
        }

        double adaptiveStep = Math.max(baseStep, delta * 0.40D);
        return current + Math.copySign(Math.min(adaptiveStep, delta), target - current);
    }

    // Effects applied by this plugin are ambient and hide both particles and icon.
    private boolean isModManagedPotionEffect(PotionEffect effect) {
        // Any effect with all three flags counts as plugin-applied, whatever gave it. Null yields
        // false.
        return effect != null && effect.isAmbient() && !effect.hasParticles() && !effect.hasIcon();
    }

    /**
     * Removes only plugin-applied effects, so a player's own potion of the same type stays.
     */
    private void removeModManagedPotionEffect(Player player, PotionEffectType type) {
        PotionEffect existing = player.getPotionEffect(type);
        if (!isModManagedPotionEffect(existing)) {
            return;
        }

        player.removePotionEffect(type);
    }

    /**
     * Keeps any effect that already has the wanted amplifier and more than refreshThresholdTicks
     * left. Otherwise it replaces a plugin-applied effect, or adds one, as ambient with no
     * particles or icon, which isModManagedPotionEffect recognises later. Effects from elsewhere
     * are not overwritten. Blindness lasts 80 ticks and is refreshed at 30 or fewer, so with runs
     * every 4 ticks it is re-added about every 52 ticks.
     */
    private void applyOrRefreshPotionEffect(Player player, PotionEffectType type, int amplifier, int durationTicks, int refreshThresholdTicks) {
        PotionEffect existing = player.getPotionEffect(type);
        if (existing != null
                && existing.getAmplifier() == amplifier
                && existing.getDuration() > refreshThresholdTicks) {
            return;
        }

        if (existing != null && !isModManagedPotionEffect(existing)) {
            return;
        }

        if (existing != null) {
            player.removePotionEffect(type);
        }

        player.addPotionEffect(new PotionEffect(type, durationTicks, amplifier, true, false, false));
    }

    /**
     * Limits value to [min, max]; if min is greater than max, the result is min.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Two decimals with a dot, whatever the server locale, for debug lines.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * A player's light mode. NONE is never stored in the mode map; a missing entry means no active
     * mode.
     */
    private enum LightInversionMode {
        NONE,
        BLINDNESS,
        NIGHT_VISION
    }

    /**
     * Snapshot of one light decision for debug output, with each measured value next to the
     * threshold it was compared to. summaryLine gives the compact periodic message, and
     * detailLines gives the full breakdown for the once mode.
     */
    private record LightDebugSnapshot(
            boolean realDarkness,
            String failReason,
            long dayTime,
            boolean hasNightVisionEffect,
            int nightVisionDuration,
            boolean hasBlindnessEffect,
            int blindnessDuration,
            boolean blindnessDecision,
            int darknessCandidateSteps,
            int requiredDarknessSteps,
            int brightnessCandidateSteps,
            int requiredBrightnessSteps,
            boolean suppressBlindnessSwitch,
            LightInversionMode activeMode,
            LightInversionMode desiredMode,
            long holdRemainingTicks,
            double nextStrength,
            double blindnessThreshold,
            boolean forceBlindness,
            boolean regionalDaylightBright,
            double daytimeOcclusion,
            double minOcclusion,
            double surfaceAverageDepth,
            double minSurfaceAverageDepth,
            double surfaceDeepFraction,
            double minSurfaceDeepFraction,
            double regionalAverageSky,
            double maxRegionalAverageSky,
            double regionalBrightFraction,
            double maxRegionalBrightFraction,
            double localAverageCombined,
            double maxLocalAverageCombined,
            int localMaxSky,
            int maxLocalMaxSky,
            double localAverageSky,
            double maxLocalAverageSky) {

        /**
         * Compact single message for periodic debug. It leaves out the strength and local-light
         * fields that detailLines prints.
         */
        private String summaryLine() {
            return "[HI dbg] dark=" + realDarkness
                    + " reason=" + failReason
                    + " t=" + dayTime
                    + " fxNV=" + hasNightVisionEffect + "(" + nightVisionDuration + ")"
                    + " fxBL=" + hasBlindnessEffect + "(" + blindnessDuration + ")"
                    + " blDecision=" + blindnessDecision
                    + " darkSteps=" + darknessCandidateSteps + "/" + requiredDarknessSteps
                    + " brightSteps=" + brightnessCandidateSteps + "/" + requiredBrightnessSteps
                    + " holdNV=" + suppressBlindnessSwitch
                    + " mode=" + activeMode + "->" + desiredMode
                    + " hold=" + holdRemainingTicks
                    + " occ=" + fmt(daytimeOcclusion) + "/" + fmt(minOcclusion)
                    + " surf=" + fmt(surfaceAverageDepth) + "/" + fmt(minSurfaceAverageDepth)
                    + " deep=" + fmt(surfaceDeepFraction) + "/" + fmt(minSurfaceDeepFraction)
                    + " regBr=" + fmt(regionalBrightFraction) + "/" + fmt(maxRegionalBrightFraction);
        }

        /**
         * Six lines, grouping state and decision, strength, occlusion, surface depth, regional sky
         * and local light, with each value followed by its threshold.
         */
        private List<String> detailLines() {
            return List.of(
                    "[HI dbg] dark=" + realDarkness
                            + " reason=" + failReason
                            + " dayTime=" + dayTime
                            + " fxNV=" + hasNightVisionEffect + "(" + nightVisionDuration + ")"
                            + " fxBL=" + hasBlindnessEffect + "(" + blindnessDuration + ")"
                            + " blDecision=" + blindnessDecision
                            + " darkSteps=" + darknessCandidateSteps + "/" + requiredDarknessSteps
                            + " brightSteps=" + brightnessCandidateSteps + "/" + requiredBrightnessSteps
                            + " holdNV=" + suppressBlindnessSwitch
                            + " mode=" + activeMode + "->" + desiredMode
                            + " hold=" + holdRemainingTicks,
                    "[HI dbg] blindStrength=" + fmt(nextStrength)
                            + " threshold(min)=" + fmt(blindnessThreshold)
                            + " forceBlind=" + forceBlindness
                            + " regionalDayBright=" + regionalDaylightBright,
                    "[HI dbg] occlusion=" + fmt(daytimeOcclusion)
                            + " threshold(min)=" + fmt(minOcclusion),
                    "[HI dbg] surfaceAvgDepth=" + fmt(surfaceAverageDepth)
                            + " threshold(min)=" + fmt(minSurfaceAverageDepth)
                            + " surfaceDeepFraction=" + fmt(surfaceDeepFraction)
                            + " threshold(min)=" + fmt(minSurfaceDeepFraction),
                    "[HI dbg] regionalAvgSky=" + fmt(regionalAverageSky)
                            + " threshold(max)=" + fmt(maxRegionalAverageSky)
                            + " regionalBrightFraction=" + fmt(regionalBrightFraction)
                            + " threshold(max)=" + fmt(maxRegionalBrightFraction),
                    "[HI dbg] localAvgCombined=" + fmt(localAverageCombined)
                            + " threshold(max)=" + fmt(maxLocalAverageCombined)
                            + " localMaxSky=" + localMaxSky + " threshold(max)=" + maxLocalMaxSky
                            + " localAvgSky=" + fmt(localAverageSky) + " threshold(max)=" + fmt(maxLocalAverageSky)
            );
        }
    }

    /**
     * Average surface depth above the eye in blocks, and the fraction of columns at 12 or more.
     */
    private record SurfaceDepthSample(double averageDepth, double deepFraction) {
    }

    /**
     * Regional average sky light at eye height, and the fraction of cells at level 8 or more.
     */
    private record RegionalSkySample(double averageSkyLight, double brightFraction) {
    }

    /**
     * The centre block's sky and block light, and the blended perceived brightness from 0 to 1.
     */
    private record LightSample(int skyLight, int blockLight, double perceivedBrightness) {
    }

    /**
     * Highest and average combined light, and highest and average sky light, over the 3x3
     * eye-level square.
     */
    private record LocalLightSample(int maxCombinedLight, double averageCombinedLight, int maxSkyLight, double averageSkyLight) {
    }
}
