/*
 * Cancels action-bar text sent to a player whom ImaginaryNumberFineArtsSkill reports as borrowed,
 * by cutting displayClientMessage off before it runs.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ImaginaryNumberFineArtsSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks action-bar messages to a player while borrowed by Imaginary Number Fine Arts.
 */
@Mixin(ServerPlayer.class)
public abstract class MixinServerPlayerArtHand {
    @Inject(method = "displayClientMessage", at = @At("HEAD"), cancellable = true)
    private void fate$noArtCounter(Component message, boolean overlay, CallbackInfo ci) {
        // Only overlay messages are dropped, so chat messages with overlay false still reach a
        // borrowed player. Cancelling at HEAD skips the whole send.
        if (overlay && ImaginaryNumberFineArtsSkill.isBorrowed((ServerPlayer) (Object) this)) ci.cancel();
    }
}
