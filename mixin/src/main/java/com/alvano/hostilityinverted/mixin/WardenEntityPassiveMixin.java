/*
 * Makes an inverted class_7260 ignore class_1657 entities. Each instance hook first asks
 * isInvertedHostileMob about the warden itself, then refuses method_42206 for players or runs
 * clearPlayerAggro and cancels the anger and attack-target calls. That helper removes the player
 * through the method_42211 invoker, nulls target and attacker references to that player, resets
 * method_19540 and erases three class_4140 entries. A per-tick hook repeats the cleanup, and a
 * static hook cancels method_42204 when its source is an inverted class_1308.
 */
package com.alvano.hostilityinverted.mixin;

import com.alvano.hostilityinverted.HostilityInvertedMod;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4140;
import net.minecraft.class_7260;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_7260.class)
public abstract class WardenEntityPassiveMixin {
    /**
     * Mixin generates the body of this invoker, so the helper can call the class_7260 method
     * method_42211 on this warden.
     */
    @Invoker("method_42211")
    protected abstract void illagerUprising$removeSuspect(class_1297 entity);

    @Inject(method = "method_42206(Lnet/minecraft/class_1297;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void illagerUprising$denyPlayerAsValidTarget(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (!illagerUprising$shouldInvertWarden()) return;
        if (entity instanceof class_1657) {
            cir.setReturnValue(false);
        }
    }

    // Suppress the darkness pulse when its source is an inverted hostile mob.
    @Inject(method = "method_42204(Lnet/minecraft/class_3218;Lnet/minecraft/class_243;Lnet/minecraft/class_1297;I)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void illagerUprising$disableWardenDarkness(class_3218 world, class_243 pos, class_1297 sourceEntity, int range, CallbackInfo ci) {
        // Being static, the hook has no warden instance, so it tests the sourceEntity argument; a
        // null or non-class_1308 source leaves the call untouched.
        if (sourceEntity instanceof class_1308 mob && HostilityInvertedMod.isInvertedHostileMob(mob)) {
            ci.cancel();
            return;
        }
    }

    /**
     * Cleanup runs before cancelling, so aggro the warden already holds toward the player is
     * dropped even though the original call never runs.
     */
    @Inject(method = "method_42213(Lnet/minecraft/class_1297;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void illagerUprising$denyPlayerAngerSimple(class_1297 entity, CallbackInfo ci) {
        if (!illagerUprising$shouldInvertWarden()) return;

        if (entity instanceof class_1657 player) {
            clearPlayerAggro(player);
            ci.cancel();
        }
    }

    @Inject(method = "method_42212(Lnet/minecraft/class_1297;IZ)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void illagerUprising$denyPlayerAngerDetailed(class_1297 entity, int amount, boolean listening, CallbackInfo ci) {
        if (!illagerUprising$shouldInvertWarden()) return;

        if (entity instanceof class_1657 player) {
            clearPlayerAggro(player);
            ci.cancel();
        }
    }

    @Inject(method = "method_43274(Lnet/minecraft/class_1309;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void illagerUprising$denyPlayerAttackTarget(class_1309 target, CallbackInfo ci) {
        if (!illagerUprising$shouldInvertWarden()) return;

        if (target instanceof class_1657 player) {
            clearPlayerAggro(player);
            ci.cancel();
        }
    }

    /**
     * Not cancellable: the cleanup runs before the original tick body on each tick, catching a
     * player that became target or attacker by any route since the last tick.
     */
    @Inject(method = "method_5773", at = @At("HEAD"), require = 0)
    private void illagerUprising$clearPlayerAggroEachTick(CallbackInfo ci) {
        if (!illagerUprising$shouldInvertWarden()) return;

        class_7260 warden = (class_7260)(Object)this;
        // When the same class_1657 is both target and attacker, the helper simply runs twice for
        // it.
        if (warden.method_5968() instanceof class_1657 playerTarget) {
            clearPlayerAggro(playerTarget);
        }

        if (warden.method_6065() instanceof class_1657 playerAttacker) {
            clearPlayerAggro(playerAttacker);
        }
    }

    private void clearPlayerAggro(class_1657 player) {
        class_7260 warden = (class_7260)(Object)this;
        illagerUprising$removeSuspect(player);

        // Identity checks keep a different current target or attacker; only references to this
        // exact player are set to null.
        if (warden.method_5968() == player) warden.method_5980(null);
        if (warden.method_6065() == player) warden.method_6015(null);
        warden.method_19540(false);

        warden.method_18868().method_18875(class_4140.field_22355);
        warden.method_18868().method_18875(class_4140.field_22333);
        warden.method_18868().method_18875(class_4140.field_18452);
    }

    private boolean illagerUprising$shouldInvertWarden() {
        return HostilityInvertedMod.isInvertedHostileMob((class_7260)(Object)this);
    }
}
