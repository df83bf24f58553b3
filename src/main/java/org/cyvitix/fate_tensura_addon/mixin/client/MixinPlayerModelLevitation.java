package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.event.LevitationHandler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Floating still — while {@link LevitationHandler} reports levitation, the legs drop their
 * walk cycle for a slightly bent, gently swaying pose, written over vanilla's pose at the tail.
 */
@Mixin(PlayerModel.class)
public abstract class MixinPlayerModelLevitation<T extends LivingEntity> {

	@Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
	private void fate$stillFeet(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
								float netHeadYaw, float headPitch, CallbackInfo ci) {
		// Non-levitating entities keep vanilla's pose.
		if (!LevitationHandler.isLevitating(entity)) return;
		PlayerModel<?> model = (PlayerModel<?>) (Object) this;
		// slow, small sway so the floating legs don't look frozen
		float swing = (float) Math.sin(ageInTicks * 0.08F) * 0.04F;
		model.rightLeg.xRot = 0.08F + swing;  // bent-knee float, feet drawn up gently
		model.leftLeg.xRot = 0.02F - swing;
		// Yaw cleared; the opposite small rolls below splay the legs slightly outward.
		model.leftLeg.yRot = model.rightLeg.yRot = 0.0F;
		model.rightLeg.zRot = 0.03F;
		model.leftLeg.zRot = -0.03F;
		// Copied after the legs are final so the pants layer matches the floating pose instead of
		// the walk pose.
		model.rightPants.copyFrom(model.rightLeg);
		model.leftPants.copyFrom(model.leftLeg);
	}
}
