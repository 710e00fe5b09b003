// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class AreaEffectCloud extends Entity {
    private final ProjectileSource source;

    public AreaEffectCloud(Location location, ProjectileSource source) {
        super(location);
        this.source = source;
    }

    public ProjectileSource getSource() {
        return source;
    }
}
