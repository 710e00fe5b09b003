// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.Nullable;

/**
 * Carries a click's player, action, block and hand, without the item and block face Paper's event
 * also holds.
 */
public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block clickedBlock;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, @Nullable Block clickedBlock, @Nullable EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    @Nullable
    public Block getClickedBlock() {
        return clickedBlock;
    }

    @Nullable
    public EquipmentSlot getHand() {
        return hand;
    }
}
