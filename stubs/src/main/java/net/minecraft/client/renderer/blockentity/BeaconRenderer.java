// Stand-in for Minecraft's BeaconRenderer: draws beacon beams (nothing is drawn here).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Keeps the interface defaults, where Minecraft's draws off screen and out to 256 blocks.
 */
public class BeaconRenderer implements BlockEntityRenderer<BlockEntity> {
    public static final ResourceLocation BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    @Override
    public void render(BlockEntity blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light,
                       int overlay) {
    }
}
