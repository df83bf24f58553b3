/*
 * Hooks the head of Tensura's HinataSakaguchiEntity.shouldTarget. For any target that
 * HinataServantEvents.leaveAlone picks out for this mob, it answers false, so her own targeting
 * check never runs.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.cyvitix.fate_tensura_addon.event.HinataServantEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hinata doesn't target entities that {@code HinataServantEvents.leaveAlone} tells her to spare.
 */
@Mixin(targets = "io.github.manasmods.tensura.entity.human.HinataSakaguchiEntity", remap = false)
public abstract class MixinHinataSparesServants {

    @Inject(method = "shouldTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$spareServants(LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        // When leaveAlone is false, the original shouldTarget decides as usual.
        if (HinataServantEvents.leaveAlone((Mob) (Object) this, target)) {
            cir.setReturnValue(false);
        }
    }
}
