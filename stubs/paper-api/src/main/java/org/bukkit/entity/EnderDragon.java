// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A Mob but not a Monster, though it spawns in the monster category.
 */
public class EnderDragon extends Mob {
    public EnderDragon(Location location) {
        super(location);
    }

    @Override
    public SpawnCategory getSpawnCategory() {
        return SpawnCategory.MONSTER;
    }
}
