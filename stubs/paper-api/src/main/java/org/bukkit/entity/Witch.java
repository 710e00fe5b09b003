// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;

public class Witch extends Monster {
    public Witch(Location location) {
        super(location);
    }
}
