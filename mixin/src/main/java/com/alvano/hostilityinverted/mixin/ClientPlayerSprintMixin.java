/*
 * Swaps the method_74025 call inside class_746.method_74047 for a check that gives false when the
 * class_1294.field_5919 effect on the player has method_5591 true and both method_5581 and
 * method_5592 false; every other case returns the original result.
 */
package com.alvano.hostilityinverted.mixin;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_746.class)
public abstract class ClientPlayerSprintMixin {
    @Redirect(
            method = "method_74047",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_74025()Z"),
            require = 0
    )
    private boolean hostilityInverted$ignoreInversionBlindnessForSprint(class_746 player) {
        // A false original result is returned as is, so this redirect can only turn true into
        // false, never the reverse.
        if (!player.method_74025()) {
            return false;
        }

        class_1293 blindness = player.method_6112(class_1294.field_5919);
        if (blindness == null) {
            return true;
        }

        // Treat inversion blindness as effectively no blindness for sprint decisions.
        boolean looksLikeInversionBlindness = blindness.method_5591()
                && !blindness.method_5581()
                && !blindness.method_5592();

        if (looksLikeInversionBlindness) {
            return false;
        }

        // If another blindness source exists, preserve vanilla behavior.
        return true;
    }
}
