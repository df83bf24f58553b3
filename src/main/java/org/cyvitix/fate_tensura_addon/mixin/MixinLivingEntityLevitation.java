/*
 * Appends to LivingEntity.canStandOnFluid and can only turn false into true. Entities that
 * LevitationHandler reports as levitating may stand on any fluid. Entities that
 * Elementals.walksOnWater accepts may stand on water.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FluidState;

import org.cyvitix.fate_tensura_addon.event.LevitationHandler;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Elementals;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A levitating entity may stand on any fluid. */
@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityLevitation {

    @Inject(method = "canStandOnFluid", at = @At("RETURN"), cancellable = true)
    private void fate$levitatingFluids(FluidState fluid, CallbackInfoReturnable<Boolean> cir) {
        // The levitation check covers every fluid type, not only water.
        if (!cir.getReturnValue() && LevitationHandler.isLevitating((LivingEntity) (Object) this)) {
            cir.setReturnValue(true);
        }
        // Paracelsus's elementals also let an entity walk on water.
        if (!cir.getReturnValue()
                && fluid.is(FluidTags.WATER)
                && Elementals.walksOnWater((LivingEntity) (Object) this)) {
            // Reached only for fluids tagged as water, and only when neither the stock result nor
            // levitation has already allowed standing.
            cir.setReturnValue(true);
        }
    }
}
