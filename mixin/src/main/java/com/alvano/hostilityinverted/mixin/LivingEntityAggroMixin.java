/*
 * Adds two HEAD hooks on class_1309 that act only when the entity is a class_1308 accepted by
 * HostilityInvertedMod.isInvertedHostileMob and the other party is a class_1657. method_18395 is
 * forced to return false, and method_6015 is skipped while the mob's method_19540 state is reset.
 */
package com.alvano.hostilityinverted.mixin;

import com.alvano.hostilityinverted.HostilityInvertedMod;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityAggroMixin {
    @Inject(method = "method_18395(Lnet/minecraft/class_1309;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void illagerUprising$denyCanTargetPlayer(class_1309 target, CallbackInfoReturnable<Boolean> cir) {
        if (!(target instanceof class_1657)) return;
        // The cast through Object is needed because the mixin class is not a class_1309 at compile
        // time; at runtime this is the patched entity.
        class_1309 self = (class_1309)(Object)this;
        if (self instanceof class_1308 mob) {
            if (HostilityInvertedMod.isInvertedHostileMob(mob)) cir.setReturnValue(false);
            return;
        }
    }

    @Inject(method = "method_6015", at = @At("HEAD"), cancellable = true, require = 0)
    private void illagerUprising$denyPlayerAttacker(class_1309 attacker, CallbackInfo ci) {
        if (!(attacker instanceof class_1657)) return;
        class_1309 self = (class_1309)(Object)this;
        if (self instanceof class_1308 mob) {
            if (!HostilityInvertedMod.isInvertedHostileMob(mob)) return;
            // Cancelling at HEAD skips the whole original method_6015 body for this attacker; only
            // class_1548 instances also get method_7005(-1).
            ci.cancel();
            mob.method_19540(false);
            if (mob instanceof class_1548 creeper) creeper.method_7005(-1);
            return;
        }
    }
}
