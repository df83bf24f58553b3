/*
 * Wraps onPressed in the Healer and Chef skills with the shared static counter NecroWorm.curing.
 * The counter is raised on entry and lowered at return, so it stays above zero while either method
 * runs.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import org.cyvitix.fate_tensura_addon.magus.matou.NecroWorm;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
        "io.github.manasmods.tensura.ability.skill.unique.HealerSkill",
        "io.github.manasmods.tensura.ability.skill.unique.ChefSkill"
}, remap = false)
public abstract class MixinTensuraCureNecroWorm {

    @Inject(method = "onPressed", at = @At("HEAD"), remap = false)
    private void fate$cureStart(CallbackInfo ci) {
        NecroWorm.curing++;
    }

    @Inject(method = "onPressed", at = @At("RETURN"), remap = false)
    private void fate$cureEnd(CallbackInfo ci) {
        // Clamped at zero so that an extra decrement cannot push the counter negative.
        NecroWorm.curing = Math.max(0, NecroWorm.curing - 1);
    }
}
