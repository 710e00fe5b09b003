// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import org.bukkit.Location;

public class Warden extends Monster {
    public Warden(Location location) {
        super(location);
    }
}
