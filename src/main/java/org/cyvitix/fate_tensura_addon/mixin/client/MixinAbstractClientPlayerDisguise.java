package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.cyvitix.fate_tensura_addon.client.serenity.ShapeshiftClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps a player's returned skin for the disguise skin held by {@link ShapeshiftClient},
 * for as long as one is set. Cosmetic only.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayerDisguise {

	/**
	 * Runs at RETURN so the vanilla skin is resolved first; a null from ShapeshiftClient.skin
	 * keeps it, so players with no disguise set show their own skin.
	 */
	@Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
	private void fate$disguisedSkin(CallbackInfoReturnable<PlayerSkin> cir) {
		PlayerSkin disguised = ShapeshiftClient.skin((AbstractClientPlayer) (Object) this);
		if (disguised != null) {
			cir.setReturnValue(disguised);
		}
	}
}
