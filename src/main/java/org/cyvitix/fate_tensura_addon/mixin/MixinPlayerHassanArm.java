/*
 * Makes the left arm the main arm for any player that HassanRace identifies as Hassan.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes a Hassan player left-handed by forcing the main arm to the left.
 */
@Mixin(Player.class)
public abstract class MixinPlayerHassanArm {

	/**
	 * Runs at the head and cancels for Hassan players, so the stored arm preference is never read
	 * for them; other players fall through.
	 */
	@Inject(method = "getMainArm", at = @At("HEAD"), cancellable = true)
	private void fate$leftHanded(CallbackInfoReturnable<HumanoidArm> cir) {
		if (HassanRace.isHassan((Player) (Object) this)) {
			cir.setReturnValue(HumanoidArm.LEFT);
		}
	}
}
