// Stand-in for Minecraft's class_1937 (World): a plain list of entities, for running the mod's mixins without the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();

    /** getEntitiesByClass: the entities of the class whose boxes intersect the box and that match. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            class_238 other = entity.method_5829();
            boolean intersects = box.minX < other.maxX && box.maxX > other.minX
                    && box.minY < other.maxY && box.maxY > other.minY
                    && box.minZ < other.maxZ && box.maxZ > other.minZ;
            if (type.isInstance(entity) && intersects && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
