package org.cyvitix.fate_tensura_addon.mixin;

import org.cyvitix.fate_tensura_addon.magus.matou.NecroWorm;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Raises {@code NecroWorm.curing} for the duration of Full Recovery's release. A counter rather than a flag,
 * so overlapping releases are handled.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.magic.aspectual.recovery.FullRecoveryMagic", remap = false)
public abstract class MixinFullRecoveryCureNecroWorm {

    @Inject(method = "onRelease", at = @At("HEAD"), remap = false)
    private void fate$cureStart(CallbackInfo ci) {
        // Paired with the decrement at RETURN; each release raises the count by one for its
        // duration.
        NecroWorm.curing++;
    }

    /**
     * Runs only on a normal return from onRelease.
     */
    @Inject(method = "onRelease", at = @At("RETURN"), remap = false)
    private void fate$cureEnd(CallbackInfo ci) {
        // Never drops below zero.
        NecroWorm.curing = Math.max(0, NecroWorm.curing - 1);
    }
}
