// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;
import org.jetbrains.annotations.Nullable;

/**
 * A plain Mob is a passive animal.
 */
public class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean aware = true;

    public Mob(Location location) {
        super(location);
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isAware() {
        return aware;
    }

    public void setAware(boolean aware) {
        this.aware = aware;
    }

    @Override
    public SpawnCategory getSpawnCategory() {
        return SpawnCategory.ANIMAL;
    }
}
