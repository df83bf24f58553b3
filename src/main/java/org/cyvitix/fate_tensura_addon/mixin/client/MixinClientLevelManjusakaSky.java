/*
 * Post-processes the sky colour once vanilla has computed it. When ManjusakaClient.strength() is
 * positive, that colour is passed through ManjusakaClient.sky and the result replaces it;
 * otherwise it is returned unchanged.
 */
package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.nobukatsu.ManjusakaClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Recolours the sky while the Manjusaka effect has any strength.
 */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevelManjusakaSky {

    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true)
    private void fate$manjusakaSky(Vec3 pos, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        // At zero or negative strength, sky is never called.
        if (ManjusakaClient.strength() > 0.0F) {
            cir.setReturnValue(ManjusakaClient.sky(cir.getReturnValue()));
        }
    }
}
