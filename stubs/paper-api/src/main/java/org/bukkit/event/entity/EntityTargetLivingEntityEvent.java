// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityTargetLivingEntityEvent extends Event {
    private final Entity entity;
    /**
     * No setTarget here; Paper lets handlers change the target.
     */
    private final LivingEntity target;

    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) {
        this.entity = entity;
        this.target = target;
    }

    public Entity getEntity() {
        return entity;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
