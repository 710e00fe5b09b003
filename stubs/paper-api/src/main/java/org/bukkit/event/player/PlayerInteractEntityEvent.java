// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends Event {
    private final Player player;
    private final Entity clickedEntity;
    private final EquipmentSlot hand;

    public PlayerInteractEntityEvent(Player player, Entity clickedEntity, EquipmentSlot hand) {
        this.player = player;
        this.clickedEntity = clickedEntity;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getRightClicked() {
        return clickedEntity;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
