// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;

public class IronGolem extends Mob {
    public IronGolem(Location location) {
        super(location);
    }

    @Override
    public SpawnCategory getSpawnCategory() {
        return SpawnCategory.MISC;
    }
}
