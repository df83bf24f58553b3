/*
 * Draws a missile entity as the chibi Padoru figure with its gear, at full brightness. Each frame
 * derives a flight direction from the velocity and resets shared model rotations. It then either
 * points the figure head-first along that direction with arms overhead and kicking legs, or turns
 * it to face horizontal travel and plays the singing pose. Because the model object keeps its
 * fields between calls, every pose value one branch sets must be reset before the other branch
 * runs.
 */
package org.cyvitix.fate_tensura_addon.client.padoru;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruMissileEntity;
import org.joml.Quaternionf;

public class PadoruMissileRenderer extends EntityRenderer<PadoruMissileEntity> {
	private final PadoruModel<LivingEntity> model;
	private final PadoruGear gear;

	public PadoruMissileRenderer(EntityRendererProvider.Context context) {
		super(context);
		// The slim player layer matches the slim flag PadoruModel passes to PlayerModel.
		model = new PadoruModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM));
		gear = new PadoruGear(context.bakeLayer(PadoruGear.LAYER));
	}

	@Override
	public boolean shouldRender(PadoruMissileEntity entity, Frustum frustum, double x, double y, double z) {
		// Returning true skips frustum culling, so the missile is drawn even when its box lies
		// outside the view.
		return true;
	}

	@Override
	public void render(PadoruMissileEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
		Vec3 v = entity.getDeltaMovement();
		// Squared speeds at or below 1e-12 fall back to +Z rather than normalizing a near-zero
		// vector.
		Vec3 dir = v.lengthSqr() > 1.0E-12 ? v.normalize() : new Vec3(0, 0, 1);
		// The partial tick makes the animation advance smoothly between game ticks.
		float age = entity.tickCount + partialTick;
		model.chibi();
		ModelPart body = model.body, head = model.head;
		// These resets clear the head and body sway left by sing and the leg swing left by the
		// diving branch on earlier frames.
		model.hat.zRot = head.zRot = body.zRot = 0;
		model.rightLeg.xRot = model.leftLeg.xRot = 0;
		pose.pushPose();
		if (entity.diving()) {
			// Head-first along the flight direction, arms stretched forward
			pose.translate(0, .3, 0);
			// This rotates model +Y onto dir. After the negative y scale below, +Y is the head's
			// side, so the head leads along the flight path.
			pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) dir.x, (float) dir.y, (float) dir.z));
			model.rightArm.zRot = 2.9F;
			model.leftArm.zRot = -2.9F;
			model.rightArm.xRot = model.leftArm.xRot = 0;
			// The legs swing in opposite phase with an amplitude of 0.2 rad.
			model.rightLeg.xRot = Mth.sin(age * 1.2F) * .2F;
			model.leftLeg.xRot = -model.rightLeg.xRot;
		} else {
			// Yaw is atan2(x, z). For example, dir (1,0,0) gives π/2, turning the model's +Z
			// toward +X.
			pose.mulPose(Axis.YP.rotation((float) Math.atan2(dir.x, dir.z)));
			model.sing(age);
		}
		// Negative x and y flip model space (where y grows downward) into world space. The 0.68
		// factor sets the figure's size.
		pose.scale(-.68F, -.68F, .68F);
		// This shifts by the 24-pixel model height (1.5 blocks), plus a little, so the feet sit
		// near the entity origin.
		pose.translate(0, -1.501, 0);
		// 0xF000F0 packs maximum block and sky light, so the passed light value is ignored for the
		// figure.
		int lit = 0xF000F0;
		model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(PadoruRenderer.TEXTURE)), lit, OverlayTexture.NO_OVERLAY);
		// Drawn after the model with the same posed model and pose stack, so the gear tracks the
		// bones set above.
		gear.render(model, pose, buffers.getBuffer(RenderType.entityCutoutNoCull(PadoruGear.TEXTURE)), lit, OverlayTexture.NO_OVERLAY);
		pose.popPose();
		super.render(entity, yaw, partialTick, pose, buffers, light);
	}

	@Override
	public ResourceLocation getTextureLocation(PadoruMissileEntity entity) {
		return PadoruRenderer.TEXTURE;
	}
}
