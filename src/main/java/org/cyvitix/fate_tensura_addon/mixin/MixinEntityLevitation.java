/*
 * Two return-point injections on Entity that can only turn a false result into true. An entity
 * that LevitationHandler reports as levitating counts as ignoring block triggers and as stepping
 * carefully.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.Entity;

import org.cyvitix.fate_tensura_addon.event.LevitationHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Levitating entities ignore block triggers and count as stepping carefully. */
@Mixin(Entity.class)
public abstract class MixinEntityLevitation {

    @Inject(method = "isIgnoringBlockTriggers", at = @At("RETURN"), cancellable = true)
    private void fate$levitatingTriggers(CallbackInfoReturnable<Boolean> cir) {
        // The stock result is checked first, so the levitation lookup runs only when that result
        // is false.
        if (!cir.getReturnValue() && LevitationHandler.isLevitating((Entity) (Object) this)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isSteppingCarefully", at = @At("RETURN"), cancellable = true)
    private void fate$levitatingSteps(CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue() && LevitationHandler.isLevitating((Entity) (Object) this)) {
            cir.setReturnValue(true);
        }
    }
}
