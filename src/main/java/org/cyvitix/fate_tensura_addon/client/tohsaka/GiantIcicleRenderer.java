/*
 * Renders the icicle as three stretched, full-bright ice blocks turned to the entity's
 * interpolated yaw and pitch, without an entity model. The first piece uses blue ice and the
 * others use packed ice, laid end to end along the local z axis.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.GiantIcicleEntity;

/** Renders the icicle from scaled blue and packed ice blocks laid along its
 * flight direction. No entity model; blocks only, held together by transforms. */
public class GiantIcicleRenderer extends EntityRenderer<GiantIcicleEntity> {

    private static final BlockState ICE = Blocks.BLUE_ICE.defaultBlockState();
    private static final BlockState TIP = Blocks.PACKED_ICE.defaultBlockState();

    public GiantIcicleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(GiantIcicleEntity icicle, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Interpolating between the previous and current rotation smooths turning between ticks;
        // pitch is negated for the X-axis rotation.
        pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTick, icicle.yRotO, icicle.getYRot())));
        pose.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(partialTick, icicle.xRotO, icicle.getXRot())));

        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();

        // A layered crystal: thick shaft, mid tier, point — each piece a cube
        // stretched along the flight axis, centred on the flight line.
        float[][] parts = {
                {0.55F, 2.2F, -1.4F},
                {0.36F, 0.9F, 0.8F},
                {0.18F, 0.7F, 1.7F},
        };

        // Each row is {width, length, start z}. The shaft spans z from -1.4 to 0.8, the mid tier
        // from 0.8 to 1.7, and the point from 1.7 to 2.4, so the pieces butt end to end.
        for (int i = 0; i < parts.length; i++) {
            float w = parts[i][0];
            float len = parts[i][1];
            float z = parts[i][2];
            pose.pushPose();
            // renderSingleBlock draws a unit cube from 0 to 1. Translating by -w/2 before scaling
            // centres the cross-section on the flight line.
            pose.translate(-w / 2.0F, -w / 2.0F, z);
            pose.scale(w, w, len);
            // Uses a fixed full-bright light instead of the passed world light, so the ice always
            // renders lit.
            blocks.renderSingleBlock(i == 0 ? ICE : TIP, pose, buffers, 15728880, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }

        pose.popPose();
        super.render(icicle, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(GiantIcicleEntity icicle) {
        // The block atlas is returned because the pieces are drawn as block models from that
        // atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
