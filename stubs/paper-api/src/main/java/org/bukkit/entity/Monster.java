// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Mob {
    public Monster(Location location) {
        super(location);
    }

    @Override
    public SpawnCategory getSpawnCategory() {
        return SpawnCategory.MONSTER;
    }
}
