/*
 * Draws the design a puppet stand shows, lifted above the block, turned to the block's facing and
 * held in a fixed pose because no body is passed.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetStandBlock;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetStandBlockEntity;

/**
 * Draws the puppet design shown on a stand, turned to the block's facing.
 */
public class PuppetStandRenderer implements BlockEntityRenderer<PuppetStandBlockEntity> {
    public PuppetStandRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(PuppetStandBlockEntity stand, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        var design = stand.shown();
        // A negative root means no design is shown, so nothing is drawn.
        if (design.root() < 0) {
            return;
        }
        pose.pushPose();
        // above the block, not sunk into it
        pose.translate(0.5, 1.625, 0.5);
        // Turning by 180 minus the facing's yaw gives, for example, 0 degrees for a facing at 180.
        pose.mulPose(Axis.YP.rotationDegrees(
                180 - stand.getBlockState().getValue(PuppetStandBlock.FACING).toYRot()));
        // flip into model space
        pose.scale(-0.95f, -0.95f, 0.95f);
        // The null body leaves every piece in its static pose, and -1 highlights nothing.
        PuppetPieceRenderer.render(pose, buffers, null, design, light, overlay, -1);
        pose.popPose();
    }
}
