/*
 * Overlays the corrupted look on players by attaching baked model parts to the parent
 * PlayerModel's limbs. The constructor looks up one named child per limb in the shared root and
 * leaves the slot null when the child is absent. render returns early for invisible or
 * non-corrupted players; otherwise, for each found part, it applies the matching limb's current
 * transform and draws the part with one texture. The BONES order, the parts indexes and the
 * bone(int) switch must all agree.
 */
package org.cyvitix.fate_tensura_addon.client.baobhan;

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

import org.cyvitix.fate_tensura_addon.baobhan.BaobhanSoul;

/**
 * Draws the corrupted Baobhan overlay on players: for each player bone, the
 * matching "baobhan_corrupted_*" part of the baked layer (if present) is
 * rendered attached to that bone while the player is visible and corrupted.
 */
public class CorruptedPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final String LOOK = "baobhan_corrupted";
    /**
     * Order must match the bone(int) switch; index 5 is reached through its default branch.
     */
    private static final String[] BONES = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/servant/baobhan_corrupted_hair.png");

    /**
     * Null slots mark limbs with no corrupted child in the root and are skipped in render.
     */
    private final ModelPart[] parts = new ModelPart[BONES.length];

    public CorruptedPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                                ModelPart root) {
        super(parent);
        for (int i = 0; i < BONES.length; i++) {
            // For example, index 2 looks for a child named "baobhan_corrupted_right_arm".
            String name = LOOK + "_" + BONES[i];
            if (root.hasChild(name)) {
                parts[i] = root.getChild(name);
            }
        }
    }

    private ModelPart bone(int i) {
        // Reads the parent model's limb parts, which carry the pose already set up for the player
        // being drawn.
        PlayerModel<AbstractClientPlayer> m = getParentModel();
        return switch (i) {
            case 0 -> m.head;
            case 1 -> m.body;
            case 2 -> m.rightArm;
            case 3 -> m.leftArm;
            case 4 -> m.rightLeg;
            // Any index above 4 maps to the left leg.
            default -> m.leftLeg;
        };
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.isInvisible() || !BaobhanSoul.corrupted(player)) {
            return;
        }
        // The no-cull cutout type draws both faces of each part.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // Passing 0 for the white flash still lets the overlay follow the player's hurt or death
        // tint.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0f);
        for (int i = 0; i < BONES.length; i++) {
            if (parts[i] == null) {
                continue;
            }
            pose.pushPose();
            // Moving into the limb's space makes the part follow that limb's animation.
            bone(i).translateAndRotate(pose);
            parts[i].render(pose, buffer, light, overlay);
            // Popping restores the layer's base pose before the next limb.
            pose.popPose();
        }
    }
}
