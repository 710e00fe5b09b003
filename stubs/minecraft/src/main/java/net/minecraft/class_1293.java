// Stand-in for Minecraft's class_1293 (StatusEffectInstance): plain state only, for running the mod's mixins without the game.
package net.minecraft;

public class class_1293 {
    public final class_1291 type;
    public final int duration;
    public final int amplifier;
    public final boolean ambient;
    public final boolean showParticles;
    public final boolean showIcon;

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    /** isAmbient */
    public boolean method_5591() {
        return ambient;
    }

    /** shouldShowParticles */
    public boolean method_5581() {
        return showParticles;
    }

    /** shouldShowIcon */
    public boolean method_5592() {
        return showIcon;
    }
}
