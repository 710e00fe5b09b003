// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * An empty slot reads as an air stack.
 */
public class EntityEquipment {
    private ItemStack itemInMainHand;
    private ItemStack helmet;

    public ItemStack getItemInMainHand() {
        return orAir(itemInMainHand);
    }

    public void setItemInMainHand(@Nullable ItemStack item) {
        itemInMainHand = item;
    }

    public ItemStack getHelmet() {
        return orAir(helmet);
    }

    public void setHelmet(@Nullable ItemStack helmet) {
        this.helmet = helmet;
    }

    protected static ItemStack orAir(@Nullable ItemStack item) {
        return item == null || item.getAmount() <= 0 ? new ItemStack(Material.AIR, 0) : item;
    }
}
