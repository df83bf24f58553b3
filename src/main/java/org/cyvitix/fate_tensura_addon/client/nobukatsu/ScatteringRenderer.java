/*
 * Draws a fading, ash-coloured player figure with arms spread for a ScatteringEntity. Each frame
 * it picks a wide or slim player model, forces a fixed pose on it, and copies that pose onto the
 * overlay layers. It then derives a grey tint and an alpha from the entity's progress, pushes the
 * figure sideways along the wind direction and draws it translucently. The skin comes from
 * getTextureLocation: the connected player's skin if one is known, otherwise the id stored on the
 * entity.
 */
package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;


import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.entity.nobukatsu.ScatteringEntity;

/**
 * Renders a player body, arms spread, that turns to ash, drifts with the wind and
 * fades out as the entity's progress advances.
 * <p>
 * The body is a {@link PlayerModel} (wide or slim, matching the skin) posed in code.
 */
public class ScatteringRenderer extends EntityRenderer<ScatteringEntity> {
	/**
	 * One instance per arm width, reused for every entity this renderer draws.
	 */
	private final PlayerModel<?> wide, slim;

	public ScatteringRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
		this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
		// A zero radius means no shadow is drawn under the figure.
		this.shadowRadius = 0.0f;
	}

	@Override
	public void render(ScatteringEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		float p = entity.progress(partialTick);
		ResourceLocation texture = this.getTextureLocation(entity);
		boolean slim = entity.slim();
		if (entity.player().isPresent()) {
			// With no connection, or no known entry for that player, the entity's own slim flag is
			// kept.
			PlayerInfo info = Minecraft.getInstance().getConnection() == null ? null : Minecraft.getInstance().getConnection().getPlayerInfo(entity.player().get());
			if (info != null) slim = info.getSkin().model() == PlayerSkin.Model.SLIM;
		}
		PlayerModel<?> model = slim ? this.slim : this.wide;

		// The models are shared between draws, so every flag and rotation is set again here;
		// otherwise state left by an earlier draw would show up.
		model.setAllVisible(true);
		model.young = false;
		model.crouching = false;
		model.riding = false;

		model.hat.xRot = -0.25f;
		model.head.xRot = -0.25f;
		model.hat.yRot = model.head.yRot = 0.0f;
		model.body.xRot = 0.0f;
		model.rightArm.xRot = model.leftArm.xRot = 0.0f;
		model.rightArm.yRot = model.leftArm.yRot = 0.0f;
		model.rightArm.zRot = 1.35f;
		model.leftArm.zRot = -1.35f;
		model.rightLeg.xRot = model.leftLeg.xRot = 0.0f;
		model.rightLeg.zRot = 0.05f;
		model.leftLeg.zRot = -0.05f;

		// Copy the pose of each re-posed body part onto its overlay layer.
		for (ModelPart[] pair : new ModelPart[][] {
				{model.jacket, model.body},
				{model.rightSleeve, model.rightArm},
				{model.leftSleeve, model.leftArm},
				{model.rightPants, model.rightLeg},
				{model.leftPants, model.leftLeg},
		}) {
			// Without this copy the overlay layers would keep their old pose and separate from the
			// arms, legs and body.
			pair[0].copyFrom(pair[1]);
		}

		// Worked example at p = 0.5: ashiness is 0.8 and shade is 255 - 0.8 * 185 = 107. Alpha
		// stays at 255 until p reaches 0.35, is 191 at p = 0.5 and reaches 0 at p = 0.95.
		float ashiness = Mth.clamp(p * 1.6f, 0.0f, 1.0f);
		int shade = (int) Mth.lerp(ashiness, 255.0f, 70.0f);
		float fadeRaw = 1.0f - (p - 0.35f) / 0.6f;
		int alpha = (int) (255.0f * Mth.clamp(fadeRaw, 0.0f, 1.0f));
		// The figure is skipped once it is nearly invisible; this happens before pushPose, so the
		// pose stack stays balanced.
		if (alpha <= 4) return;

		poseStack.pushPose();

		double totalAngle = entity.wind();
		float amplitude = p * 0.4f;
		// The drift grows with progress, up to 0.4 blocks at p = 1, in the direction given by
		// wind() in radians.
		poseStack.translate(Math.cos(totalAngle) * amplitude, 0.0, Math.sin(totalAngle) * amplitude);

		// Turn the body to the entity's yaw.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - entity.getYRot()));

		// Flips model space, whose Y axis points down, and lifts it by 1.501 so the feet stand at
		// the entity's position.
		poseStack.scale(-1.0f, -1.0f, 1.0f);
		poseStack.translate(0.0f, -1.501f, 0.0f);

		// A translucent type is needed so that the alpha in the colour below takes effect.
		VertexConsumer out = buffer.getBuffer(RenderType.entityTranslucent(texture));

		// Green and blue are scaled down more than red as ashiness grows. At ashiness 0.8 this
		// gives 107, 94 and 89, a warm grey.
		model.renderToBuffer(poseStack, out, packedLight, OverlayTexture.NO_OVERLAY,
				FastColor.ARGB32.color(alpha, shade, (int) (shade * Mth.lerp(ashiness, 1.0f, 0.85f)), (int) (shade * Mth.lerp(ashiness, 1.0f, 0.80f))));

		poseStack.popPose();
	}

	/**
	 * The skin of the connected player the entity refers to, if known; otherwise the
	 * skin id stored on the entity, or the default skin.
	 */
	@Override
	public ResourceLocation getTextureLocation(ScatteringEntity entity) {
		if (entity.player().isPresent() && Minecraft.getInstance().getConnection() != null) {
			PlayerInfo info = Minecraft.getInstance().getConnection().getPlayerInfo(entity.player().get());
			if (info != null) return info.getSkin().texture();
		}

		String raw = entity.skin();
		// An empty string, or one that tryParse rejects, falls through to the default skin.
		ResourceLocation skinRl = raw.isEmpty() ? null : ResourceLocation.tryParse(raw);
		return skinRl != null ? skinRl : DefaultPlayerSkin.getDefaultTexture();
	}
}
