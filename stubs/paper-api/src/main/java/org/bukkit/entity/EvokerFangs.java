// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;

public class EvokerFangs extends Entity {
    private final LivingEntity owner;

    public EvokerFangs(Location location, LivingEntity owner) {
        super(location);
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }
}
