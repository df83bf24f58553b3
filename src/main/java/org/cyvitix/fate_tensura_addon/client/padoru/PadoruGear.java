/*
 * Builds and draws extra cube meshes that ride on a player-shaped model. createLayer defines four
 * root-level parts named "padoru_" plus a bone name, each with a zero pose. The constructor looks
 * those parts up by the same names into an array indexed like BONES. render then applies each
 * matching PlayerModel bone's transform before drawing its part, so the gear follows that bone's
 * position, rotation and scale. The BONES order, the part names in createLayer and the bone array
 * in render must stay aligned.
 */
package org.cyvitix.fate_tensura_addon.client.padoru;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** Extra Padoru gear parts that follow the player model's head, body and arms. */
public class PadoruGear {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "padoru_gear"), "main");
	public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/padoru_gear.png");
	/**
	 * Index i here pairs parts[i] with bones[i] in render, so reordering this array means
	 * reordering that list too.
	 */
	private static final String[] BONES = { "head", "body", "right_arm", "left_arm" };
	private final ModelPart[] parts = new ModelPart[BONES.length];

	public PadoruGear(ModelPart root) {
		// Each built name must match a child added in createLayer, or the lookup finds no part.
		for (int i = 0; i < BONES.length; i++)
			parts[i] = root.getChild("padoru_" + BONES[i]);
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// With PartPose.ZERO, these box coordinates are in pixels relative to the head bone's
		// pivot, and they inherit the bone's scale at render time (1.75 in the chibi model).
		root.addOrReplaceChild("padoru_head", CubeListBuilder.create()
			.texOffs(36, 0).addBox(-5, -9.5F, -5, 10, 2, 10).texOffs(76, 0).addBox(-4, -11.5F, -4, 8, 2, 8)
			.texOffs(100, 15).addBox(-3, -13, -4.5F, 6, 2, 6).texOffs(76, 25).addBox(-2.5F, -14.5F, -5.5F, 5, 2, 5)
			.texOffs(0, 33).addBox(-2, -15.5F, -7, 4, 2, 4).texOffs(32, 33).addBox(-1.5F, -15, -8.5F, 3, 2, 3)
			.texOffs(64, 33).addBox(-1, -14, -9.5F, 2, 2, 2).texOffs(0, 25).addBox(-2, -13.5F, -12, 4, 4, 4)
			.texOffs(96, 25).addBox(-2.5F, -7, 4, 5, 5, 2).texOffs(64, 15).addBox(-4.5F, -7, -3.5F, 1, 7, 3)
			.texOffs(64, 15).addBox(3.5F, -7, -3.5F, 1, 7, 3).texOffs(72, 33).addBox(-1, -4.5F, 6, 2, 2, 1)
			.texOffs(44, 33).addBox(-4, -5.5F, 6, 3, 4, 1).texOffs(44, 33).addBox(1, -5.5F, 6, 3, 4, 1)
			.texOffs(78, 33).addBox(-2, -2.5F, 6, 1, 2, 1).texOffs(78, 33).addBox(1, -2.5F, 6, 1, 2, 1), PartPose.ZERO);
		root.addOrReplaceChild("padoru_body", CubeListBuilder.create()
			.texOffs(48, 25).addBox(-4.5F, -0.5F, -2.5F, 9, 2, 5).texOffs(0, 15).addBox(-5, 7, -3, 10, 4, 6)
			.texOffs(16, 25).addBox(-5, 11, -3, 10, 1, 6), PartPose.ZERO);
		root.addOrReplaceChild("padoru_right_arm", CubeListBuilder.create()
			.texOffs(110, 25).addBox(-2.5F, 7, -2.5F, 4, 1, 5).texOffs(16, 33).addBox(-4.5F, 7.5F, -2, 4, 1, 4)
			.texOffs(52, 33).addBox(-4, 9, -1.5F, 3, 1, 3).texOffs(72, 15).addBox(-6, 10, -3.5F, 7, 2, 7)
			.texOffs(0, 0).addBox(-7, 12, -4.5F, 9, 6, 9).texOffs(32, 15).addBox(-6.5F, 18, -4, 8, 2, 8), PartPose.ZERO);
		// The left arm carries only a mirror of the first right-arm cube: x runs -1.5..2.5 here
		// against -2.5..1.5 there.
		root.addOrReplaceChild("padoru_left_arm", CubeListBuilder.create()
			.texOffs(110, 25).addBox(-1.5F, 7, -2.5F, 4, 1, 5), PartPose.ZERO);
		// 128x64 is the texture size the texOffs values above address, and it should match the
		// gear texture image.
		return LayerDefinition.create(mesh, 128, 64);
	}

	public void render(PlayerModel<?> model, PoseStack pose, VertexConsumer buffer, int light, int overlay) {
		// The order must match BONES: head, body, right arm, left arm.
		ModelPart[] bones = { model.head, model.body, model.rightArm, model.leftArm };
		for (int i = 0; i < BONES.length; i++) {
			// Push and pop keep each bone's transform local, so every part starts from the
			// caller's pose. Without the pop, the transforms would stack from head to left arm.
			pose.pushPose();
			bones[i].translateAndRotate(pose);
			parts[i].render(pose, buffer, light, overlay);
			pose.popPose();
		}
	}
}
