package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.magus.field.TimeDilation;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops the effect clock of a player held back by time dilation, so none of
 * their timed effects tick while it lasts.
 */
@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityTimeDilation {

    @Inject(method = "tickEffects", at = @At("HEAD"), cancellable = true)
    private void fate$dilatedEffects(CallbackInfo ci) {
        // Only players are checked; other living entities keep ticking. Cancelling at HEAD skips
        // the whole effect tick, so durations and effect ticks stay frozen.
        if ((Object) this instanceof Player player && TimeDilation.heldBack(player)) {
            ci.cancel();
        }
    }
}
