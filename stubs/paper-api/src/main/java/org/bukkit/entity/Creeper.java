// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;

public class Creeper extends Monster {
    private boolean ignited;

    public Creeper(Location location) {
        super(location);
    }

    public boolean isIgnited() {
        return ignited;
    }

    public void setIgnited(boolean ignited) {
        this.ignited = ignited;
    }
}
