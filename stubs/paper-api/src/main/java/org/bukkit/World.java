// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks are kept per column; an unset block is air. Sky light is 15 above the highest
 * motion-blocking block of a column and 0 at or under it; block light is whatever was set.
 */
public final class World {
    public enum Environment {
        NORMAL
    }

    private static final int MIN_HEIGHT = -64;

    private record Column(int x, int z) {
    }

    private record Position(int x, int y, int z) {
    }

    private final String name;
    private final Map<Column, TreeMap<Integer, Material>> columns = new HashMap<>();
    private final Map<Position, Integer> blockLight = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private long fullTime;
    private boolean storm;
    private boolean thundering;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Always NORMAL here, while a Paper world reports its own environment, such as the nether or
     * the end.
     */
    public Environment getEnvironment() {
        return Environment.NORMAL;
    }

    public long getTime() {
        return fullTime % 24000L;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long fullTime) {
        this.fullTime = fullTime;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        TreeMap<Integer, Material> column = columns.get(new Column(x, z));
        return column == null ? Material.AIR : column.getOrDefault(y, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        TreeMap<Integer, Material> column = columns.computeIfAbsent(new Column(x, z), key -> new TreeMap<>());
        if (type.isAir()) {
            column.remove(y);
        } else {
            column.put(y, type);
        }
    }

    public int getHighestBlockYAt(int x, int z) {
        return getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING);
    }

    /**
     * The y of the highest motion-blocking block, or {@link #MIN_HEIGHT} for an empty column.
     */
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        TreeMap<Integer, Material> column = columns.get(new Column(x, z));
        if (column != null) {
            for (Map.Entry<Integer, Material> block : column.descendingMap().entrySet()) {
                Material type = block.getValue();
                boolean skipped = heightMap == HeightMap.MOTION_BLOCKING_NO_LEAVES && Tag.LEAVES.isTagged(type);
                if ((type.isSolid() || type.isLiquid()) && !skipped) {
                    return block.getKey();
                }
            }
        }
        return MIN_HEIGHT;
    }

    public int getSkyLight(int x, int y, int z) {
        return y > getHighestBlockYAt(x, z) ? 15 : 0;
    }

    public int getBlockLight(int x, int y, int z) {
        return blockLight.getOrDefault(new Position(x, y, z), 0);
    }

    public void setBlockLight(int x, int y, int z, int level) {
        blockLight.put(new Position(x, y, z), level);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Every one of the boosted animal types becomes a passive animal mob.
     */
    public Entity spawnEntity(Location location, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        // The type and reason are ignored and no CreatureSpawnEvent is fired, whereas Paper spawns
        // an entity of the given type and fires that event with the reason.
        return new Mob(location);
    }

    /**
     * Only records the item and ignores the location, while Paper spawns an item entity near the
     * location and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }

    /**
     * One server tick: time moves on by one and every entity ticks.
     */
    public void tick() {
        fullTime += 1L;
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
    }
}
