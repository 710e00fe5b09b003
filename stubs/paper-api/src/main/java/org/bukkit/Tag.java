// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit;

import java.util.Set;

public final class Tag<T> {
    public static final Tag<Material> BEDS = new Tag<>(Set.of(Material.RED_BED));
    public static final Tag<Material> ANIMALS_SPAWNABLE_ON = new Tag<>(Set.of(Material.GRASS_BLOCK));
    public static final Tag<Material> LEAVES = new Tag<>(Set.of(Material.OAK_LEAVES));

    private final Set<T> values;

    private Tag(Set<T> values) {
        this.values = values;
    }

    public boolean isTagged(T item) {
        return values.contains(item);
    }
}
