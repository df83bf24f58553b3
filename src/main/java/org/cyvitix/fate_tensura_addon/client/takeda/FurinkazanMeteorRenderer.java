package org.cyvitix.fate_tensura_addon.client.takeda;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.entity.takeda.FurinkazanMeteorEntity;

/**
 * The Furinkazan meteor, built from blocks: a tumbling molten core of magma half the meteor's size
 * across, crusted at its eight corners with blackstone. It is centred on the entity's position,
 * inside the cube its flame trail is spawned in, and drawn full-bright.
 */
public class FurinkazanMeteorRenderer extends EntityRenderer<FurinkazanMeteorEntity> {

    private static final BlockState CORE = Blocks.MAGMA_BLOCK.defaultBlockState();
    private static final BlockState CRUST = Blocks.BLACKSTONE.defaultBlockState();

    /** Side of the core cube: the same SIZE / 2 cube the flames spawn in. */
    private static final float CORE_SIZE = FurinkazanMeteorEntity.SIZE * 0.5F;
    /** Side of each corner lump. */
    private static final float CRUST_SIZE = FurinkazanMeteorEntity.SIZE * 0.2F;

    public FurinkazanMeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // High in the sky it casts no shadow worth drawing.
        this.shadowRadius = 0F;
    }

    @Override
    public void render(FurinkazanMeteorEntity meteor, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float time = meteor.tickCount + partialTick;
        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        pose.pushPose();
        // Tumbles about two axes at different rates, so it never shows the same face twice in a
        // row: 6 and 4 degrees a tick.
        pose.mulPose(Axis.YP.rotationDegrees(time * 6F));
        pose.mulPose(Axis.XP.rotationDegrees(time * 4F));

        cube(blocks, CORE, pose, buffers, 0, 0, 0, CORE_SIZE);
        // A lump centred on each corner of the core, half inside it.
        float c = CORE_SIZE / 2F;
        for (int i = 0; i < 8; i++) {
            cube(blocks, CRUST, pose, buffers,
                    (i & 1) == 0 ? -c : c, (i & 2) == 0 ? -c : c, (i & 4) == 0 ? -c : c, CRUST_SIZE);
        }
        pose.popPose();
        super.render(meteor, yaw, partialTick, pose, buffers, light);
    }

    /** One block model scaled to a cube of the given side, centred on (x, y, z). */
    private static void cube(BlockRenderDispatcher blocks, BlockState state, PoseStack pose,
                             MultiBufferSource buffers, float x, float y, float z, float side) {
        pose.pushPose();
        // Block models span 0..1, so shifting by half the side after the centre centres the cube.
        pose.translate(x - side / 2F, y - side / 2F, z - side / 2F);
        pose.scale(side, side, side);
        // Full-bright: a burning meteor lights itself, whatever the light where it is.
        blocks.renderSingleBlock(state, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(FurinkazanMeteorEntity meteor) {
        // The block atlas, since the meteor is drawn with block models.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
