/*
 * Intercepts method_5980 and method_19540 on class_1308 for mobs that
 * HostilityInvertedMod.isInvertedHostileMob accepts. A class_1657 target is replaced with the
 * closest village-defender target when one is found; otherwise the mob drops its attack state and
 * its navigation gets method_6340. method_19540(true) is refused while the mob's method_5968 or
 * method_6065 is a class_1657.
 */
package com.alvano.hostilityinverted.mixin;

import com.alvano.hostilityinverted.HostilityInvertedMod;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1548;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobEntityTargetMixin {
    @Inject(method = "method_5980", at = @At("HEAD"), cancellable = true)
    private void illagerUprising$denyPlayerTarget(class_1309 target, CallbackInfo ci) {
        if (!(target instanceof class_1657)) return;

        class_1308 mob = (class_1308)(Object)this;
        if (!HostilityInvertedMod.isInvertedHostileMob(mob)) return;

        class_1309 villageDefenderTarget = HostilityInvertedMod.findClosestVillageDefenderTarget(mob);

        ci.cancel();
        // A class_1657 stored in method_6065 is cleared too, so that attacker no longer blocks
        // method_19540(true) in the hook below.
        if (mob.method_6065() instanceof class_1657) {
            mob.method_6015(null);
        }

        if (villageDefenderTarget != null) {
            // This call re-enters the hook above, which lets the original body run as long as the
            // returned target is not a class_1657.
            mob.method_5980(villageDefenderTarget);
            return;
        }

        mob.method_19540(false);
        if (mob instanceof class_1548 creeper) {
            creeper.method_7005(-1);
        }
        if (mob instanceof class_1314 pathAwareEntity) {
            pathAwareEntity.method_5942().method_6340();
        }
    }

    @Inject(method = "method_19540", at = @At("HEAD"), cancellable = true, require = 0)
    private void illagerUprising$denyPlayerAttackPosture(boolean attacking, CallbackInfo ci) {
        // A false argument always passes through, so the reset calls made by these hooks are never
        // blocked.
        if (!attacking) return;

        class_1308 mob = (class_1308)(Object)this;
        if (!HostilityInvertedMod.isInvertedHostileMob(mob)) return;

        if (mob.method_5968() instanceof class_1657 || mob.method_6065() instanceof class_1657) {
            ci.cancel();
        }
    }
}
