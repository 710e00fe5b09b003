// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;

/**
 * An entity joins the world of its location when it is created and leaves it on removal.
 */
public class Entity {
    private final UUID uniqueId;
    private final Set<String> scoreboardTags = new HashSet<>();
    private Location location;
    private int fireTicks;
    private boolean removed;

    public Entity(Location location) {
        this(location, UUID.randomUUID());
    }

    protected Entity(Location location, UUID uniqueId) {
        this.location = location.clone();
        this.uniqueId = uniqueId;
        location.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Set<String> getScoreboardTags() {
        return scoreboardTags;
    }

    public boolean addScoreboardTag(String tag) {
        return scoreboardTags.add(tag);
    }

    public boolean removeScoreboardTag(String tag) {
        return scoreboardTags.remove(tag);
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Returns nothing and fires no teleport event, unlike Paper, whose teleport returns a boolean.
     */
    public void teleport(Location destination) {
        if (destination.getWorld() != getWorld()) {
            getWorld().getEntities().remove(this);
            destination.getWorld().getEntities().add(this);
        }
        location = destination.clone();
    }

    /**
     * The other entities of this world within the given distance on each axis.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : getWorld().getEntities()) {
            Location other = entity.location;
            if (entity != this
                    && Math.abs(other.getX() - location.getX()) <= x
                    && Math.abs(other.getY() - location.getY()) <= y
                    && Math.abs(other.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !removed && !isDead();
    }

    public void remove() {
        removed = true;
        getWorld().getEntities().remove(this);
    }

    /**
     * A fixed 0.6 by 1.8 size, not placed at the entity, whereas Paper gives a box in world
     * coordinates sized by entity type.
     */
    public BoundingBox getBoundingBox() {
        return new BoundingBox(0.6D, 1.8D);
    }

    public SpawnCategory getSpawnCategory() {
        return SpawnCategory.MISC;
    }

    /**
     * One server tick: fire burns down.
     */
    public void tick() {
        if (fireTicks > 0) {
            fireTicks -= 1;
        }
    }
}
