// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * A view of one position in a world; its type and light are read from the world each time.
 */
public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    /**
     * No equals here, unlike Paper's blocks, so two views of one position differ.
     */
    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public boolean isPassable() {
        return !getType().isSolid();
    }

    public boolean isLiquid() {
        return getType().isLiquid();
    }

    public int getLightFromSky() {
        return world.getSkyLight(x, y, z);
    }

    public int getLightFromBlocks() {
        return world.getBlockLight(x, y, z);
    }

    public int getLightLevel() {
        return Math.max(getLightFromSky(), getLightFromBlocks());
    }
}
