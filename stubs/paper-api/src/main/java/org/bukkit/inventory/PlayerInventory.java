// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * 36 slots, of which the first is the main hand, and the equipment slots.
 */
public class PlayerInventory extends EntityEquipment {
    private final ItemStack[] slots = new ItemStack[36];

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(slots[0]);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }

    /**
     * Fills stacks of the same type up to their maximum, then empty slots, and returns what did
     * not fit by the index of the given item.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index += 1) {
            ItemStack item = items[index];
            int remaining = item.getAmount();
            int maxStackSize = item.getType().getMaxStackSize();
            for (int slot = 0; slot < slots.length && remaining > 0; slot += 1) {
                ItemStack stack = orAir(slots[slot]);
                if (stack.getType() == item.getType() && stack.getAmount() < maxStackSize) {
                    int moved = Math.min(remaining, maxStackSize - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && remaining > 0; slot += 1) {
                if (orAir(slots[slot]).getType().isAir()) {
                    int moved = Math.min(remaining, maxStackSize);
                    slots[slot] = new ItemStack(item.getType(), moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                leftovers.put(index, new ItemStack(item.getType(), remaining));
            }
        }
        return leftovers;
    }

    public ItemStack[] getContents() {
        return slots;
    }
}
