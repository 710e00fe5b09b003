// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {
    private final Material type;
    private int amount;
    private int damage;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * A copy of the item's meta: Damageable for an item with durability. Changes count once they
     * are set back with {@link #setItemMeta(ItemMeta)}.
     */
    public ItemMeta getItemMeta() {
        return type.getMaxDurability() > 0 ? new Damageable(damage) : new ItemMeta();
    }

    /**
     * Keeps only the damage here; Paper stores the whole meta.
     */
    public void setItemMeta(ItemMeta meta) {
        if (meta instanceof Damageable damageable) {
            damage = damageable.getDamage();
        }
    }
}
