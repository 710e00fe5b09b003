// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.jetbrains.annotations.Nullable;

public class LivingEntity extends Entity implements ProjectileSource {
    private static final double MAX_HEALTH = 20.0D;

    private final Map<PotionEffectType, PotionEffect> potionEffects = new EnumMap<>(PotionEffectType.class);
    /**
     * Only MAX_HEALTH exists here, fixed at 20, so getAttribute gives null for every other
     * attribute, whereas Paper mobs also carry attributes such as movement speed.
     */
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Map.of(Attribute.MAX_HEALTH, new AttributeInstance(MAX_HEALTH)));
    private final EntityEquipment equipment;
    private double health = MAX_HEALTH;
    private boolean sleeping;

    public LivingEntity(Location location) {
        super(location);
        this.equipment = new EntityEquipment();
    }

    protected LivingEntity(Location location, UUID uniqueId, EntityEquipment equipment) {
        super(location, uniqueId);
        this.equipment = equipment;
    }

    public Location getEyeLocation() {
        return getLocation().add(0.0D, getBoundingBox().getHeight() * 0.9D, 0.0D);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.containsKey(type);
    }

    @Nullable
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return potionEffects.get(type);
    }

    /**
     * Always replaces any effect of the same type and returns true, with no
     * EntityPotionEffectEvent as Paper fires.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Nullable
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    /**
     * Damage from an entity goes through an EntityDamageByEntityEvent first; a cancelled event
     * deals none, and handlers may change the amount.
     */
    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            health = Math.max(0.0D, health - event.getDamage());
        }
    }

    /**
     * Only an animation that clients see, so nothing changes here.
     */
    public void swingMainHand() {
    }

    public boolean isSleeping() {
        return sleeping;
    }

    protected void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0.0D;
    }

    /**
     * One server tick: fire burns down and each potion effect loses a tick, ending at 0.
     */
    @Override
    public void tick() {
        super.tick();
        for (PotionEffect effect : List.copyOf(potionEffects.values())) {
            if (effect.getDuration() <= 1) {
                potionEffects.remove(effect.getType());
            } else {
                potionEffects.put(effect.getType(), effect.withDuration(effect.getDuration() - 1));
            }
        }
    }
}
