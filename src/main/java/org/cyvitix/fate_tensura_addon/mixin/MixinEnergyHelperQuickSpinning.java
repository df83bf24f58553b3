/*
 * Lets a charged Quick Spinning discount energy costs by rescaling the amounts that Tensura's
 * out-of-energy check tests.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.QuickSpinningSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EnergyHelper.class, remap = false)
public abstract class MixinEnergyHelperQuickSpinning {

    @Inject(method = "isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;DD)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void fate$quickSpinning(LivingEntity entity, double aura, double magicule,
            CallbackInfoReturnable<Boolean> cir) {
        // When both costs are zero or below, the skill is skipped, so no charge is consumed.
        if (aura <= 0.0 && magicule <= 0.0) return;
        if (!QuickSpinningSkill.charged(entity)) return;

        double f = QuickSpinningSkill.consume(entity);
        // The nested call re-enters this injector. For example, with a factor of 0.5, costs of 100
        // aura and 40 magicule are tested as 50 and 20.
        cir.setReturnValue(EnergyHelper.isOutOfEnergy(entity, aura * f, magicule * f));
    }
}
