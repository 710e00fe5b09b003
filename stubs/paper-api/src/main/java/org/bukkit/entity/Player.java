// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player has the offline-mode id of its name, so one who joins again keeps it. It keeps the
 * messages it is sent.
 */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean op;

    public Player(String name, Location location) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), new PlayerInventory());
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return (PlayerInventory) getEquipment();
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * Sleep is forced by the plugin, which skips the bed's own night and monster checks.
     */
    public boolean sleep(Location location, boolean force) {
        // The location is ignored; Paper moves the player into the bed.
        setSleeping(true);
        return true;
    }

    public void wakeup(boolean setSpawnLocation) {
        setSleeping(false);
    }

    public boolean isOnline() {
        return getWorld().getEntities().contains(this);
    }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().hasPermission(op, permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
