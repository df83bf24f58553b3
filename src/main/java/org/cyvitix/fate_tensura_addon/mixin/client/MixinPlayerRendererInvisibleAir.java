package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.InvisibleAirSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides the held weapon's pose: while {@link InvisibleAirSkill} hides a player's weapon,
 * a main-hand {@code ITEM} arm pose is turned into {@code EMPTY}.
 */
@Mixin(PlayerRenderer.class)
public class MixinPlayerRendererInvisibleAir {

	@Inject(method = "getArmPose", at = @At("RETURN"), cancellable = true)
	private static void fate$hideArmPose(AbstractClientPlayer player, InteractionHand hand,
										 CallbackInfoReturnable<HumanoidModel.ArmPose> cir) {
		// Offhand poses are never changed.
		if (hand != InteractionHand.MAIN_HAND) return;
		// Only the plain ITEM pose is rewritten; any other pose passes through unchanged.
		if (cir.getReturnValue() != HumanoidModel.ArmPose.ITEM) return;
		if (InvisibleAirSkill.isHidingWeapon(player)) cir.setReturnValue(HumanoidModel.ArmPose.EMPTY);
	}
}
