/*
 * Player render layer that draws a separate mask model, fixed to the head, for players who count
 * as serenity or as Hundred Face without a persona look. Players who are shapeshifted never get
 * the mask. An invisible player's mask is drawn only if the local player can see them, and then in
 * a translucent render type at low alpha. Otherwise it is drawn opaque with cutout.
 */
package org.cyvitix.fate_tensura_addon.client.serenity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.Shapeshift;
import org.cyvitix.fate_tensura_addon.client.hundredface.PersonaLooks;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.HundredFaceRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.SerenityRace;

/**
 * Draws the Hassan mask on the head of serenity players and of Hundred Face
 * players without an active persona look.
 */
public class SerenityMaskLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/hassan.png");

    /**
     * Taken from the root passed to the constructor, which must contain a child named mask.
     */
    private final ModelPart mask;

    public SerenityMaskLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, ModelPart root) {
        super(parent);
        this.mask = root.getChild("mask");
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Hundred Face players get the mask only while PersonaLooks has no look stored for their
        // entity id.
        boolean hundredFace = HundredFaceRace.isHundredFace(player)
                && PersonaLooks.of(player.getId()) == null;
        // A stage below zero means no serenity mask; for example, stage -1 without the Hundred
        // Face case returns here, while stage 0 goes on.
        if ((SerenityRace.stage(player) < 0 && !hundredFace)
                // Shapeshifted players show no mask.
                || Shapeshift.CLIENT.containsKey(player.getId())) {
            return;
        }
        // Invisible players only show the mask to viewers who can see them,
        // and then only faintly.
        Minecraft mc = Minecraft.getInstance();
        // With no local player there is no viewer to test, so an invisible player's mask is
        // skipped.
        if (player.isInvisible() && (mc.player == null || player.isInvisibleTo(mc.player))) {
            return;
        }
        boolean faint = player.isInvisible();
        // The translucent type blends the low alpha below, while the cutout type suits the opaque
        // mask.
        VertexConsumer buffer = buffers.getBuffer(faint
                ? RenderType.itemEntityTranslucentCull(TEXTURE)
                : RenderType.entityCutoutNoCull(TEXTURE));
        // Push and pop keep the head transform from reaching later layers.
        poseStack.pushPose();
        // Applying the head's transform makes the mask follow the head's position, yaw and pitch.
        getParentModel().head.translateAndRotate(poseStack);
        mask.render(poseStack, buffer, light, OverlayTexture.NO_OVERLAY,
                faint ? 0x26FFFFFF : 0xFFFFFFFF);
        poseStack.popPose();
    }
}
