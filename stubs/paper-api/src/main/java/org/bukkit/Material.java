// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit;

/**
 * Lists only a few of the server's materials, so values(), ordinals and valueOf differ from
 * Paper's; each constant's durability, stack size and solid, occluding and liquid flags are fixed
 * here.
 */
public enum Material {
    AIR,
    ARROW,
    CROSSBOW(465, 1, false, false, false),
    DIAMOND_HELMET(363, 1, false, false, false),
    EMERALD,
    EMERALD_BLOCK(0, 64, true, true, false),
    ENDER_PEARL(0, 16, false, false, false),
    EXPERIENCE_BOTTLE,
    FERMENTED_SPIDER_EYE,
    GLOWSTONE_DUST,
    GUNPOWDER,
    NETHERITE_HELMET(407, 1, false, false, false),
    OMINOUS_BOTTLE,
    REDSTONE,
    SUGAR,
    // Blocks for building terrain.
    GRASS_BLOCK(0, 64, true, true, false),
    STONE(0, 64, true, true, false),
    OAK_LEAVES(0, 64, true, false, false),
    RED_BED(0, 1, true, false, false),
    WATER(0, 64, false, false, true);

    private final short maxDurability;
    private final int maxStackSize;
    private final boolean solid;
    private final boolean occluding;
    private final boolean liquid;

    Material() {
        this(0, 64, false, false, false);
    }

    Material(int maxDurability, int maxStackSize, boolean solid, boolean occluding, boolean liquid) {
        this.maxDurability = (short) maxDurability;
        this.maxStackSize = maxStackSize;
        this.solid = solid;
        this.occluding = occluding;
        this.liquid = liquid;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isOccluding() {
        return occluding;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isLiquid() {
        return liquid;
    }
}
