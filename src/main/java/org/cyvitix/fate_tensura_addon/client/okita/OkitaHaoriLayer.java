/*
 * Player render layer that draws the haori while OkitaHaori reports the player as wearing it. The
 * haori parts are taken from the baked part passed in. On each render, every part is drawn under
 * the current transform of the matching player part: body, right arm and left arm. The coat
 * therefore follows the body and both arms as they animate.
 */
package org.cyvitix.fate_tensura_addon.client.okita;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the haori over players while {@link OkitaHaori#worn} is true and they
 * are not invisible, with body and sleeves following the player's body and arms.
 */
public class OkitaHaoriLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/**
	 * The haori parts are textured from this sheet.
	 */
	public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
			"fate_tensura_addon", "textures/entity/servant/okita_hair.png");

	private final ModelPart body;
	private final ModelPart rightArm;
	private final ModelPart leftArm;

	public OkitaHaoriLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
						   ModelPart part) {
		super(parent);
		// The part passed in must contain all three named children, or the constructor fails.
		this.body = part.getChild("okita_haori_body");
		this.rightArm = part.getChild("okita_haori_right_arm");
		this.leftArm = part.getChild("okita_haori_left_arm");
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
					   float limbSwing, float limbSwingAmount, float partialTicks,
					   float ageInTicks, float netHeadYaw, float headPitch) {
		if (player.isInvisible() || !OkitaHaori.worn(player)) {
			return;
		}
		// Back faces are not culled, so the inside of the coat stays visible.
		VertexConsumer out = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		// The overlay uses the player's hurt and death state, so red damage flashes also tint the
		// coat.
		int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0f);
		// Draw each haori part under the transform of the player part it belongs to.
		PlayerModel<AbstractClientPlayer> player_model = this.getParentModel();
		for (ModelPart[] binding : new ModelPart[][] {
				{player_model.body, this.body},
				{player_model.rightArm, this.rightArm},
				{player_model.leftArm, this.leftArm}}) {
			// Each part gets its own push and pop, so one part's transform does not stack onto the
			// next.
			poseStack.pushPose();
			// Applies the player part's pivot and rotation, so the haori part moves with it.
			binding[0].translateAndRotate(poseStack);
			binding[1].render(poseStack, out, packedLight, overlay);
			poseStack.popPose();
		}
	}
}
