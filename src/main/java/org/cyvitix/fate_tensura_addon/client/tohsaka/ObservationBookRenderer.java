/*
 * Draws the Observation tome floating above its lectern block entity. Each frame it turns the
 * level's game time plus the partial tick into a tick count. It then moves, tilts and scales the
 * pose, lets the model set its leaf and cover angles from that count, and renders the model fully
 * lit with the book texture.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.block.tohsaka.ObservationLecternBlock;

/**
 * The tome floating over the lectern, bobbing and turning its leaves by the game tick.
 */
public class ObservationBookRenderer implements BlockEntityRenderer<ObservationLecternBlock.ObservationBookBlockEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "textures/entity/observation_book.png");

    private final ObservationBookModel book;

    public ObservationBookRenderer(BlockEntityRendererProvider.Context context) {
        this.book = new ObservationBookModel(context.bakeLayer(ObservationBookModel.LAYER));
    }

    @Override
    public void render(ObservationLecternBlock.ObservationBookBlockEntity be, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Falls back to 0 when the block entity has no level, which freezes the motion at its
        // starting pose.
        float ticks = (be.getLevel() == null ? 0L : be.getLevel().getGameTime()) + partialTick;
        poseStack.pushPose();
        // Floats above the middle of the block, bobbing slowly, tilted towards the viewer.
        poseStack.translate(0.5F, 1.25F + Mth.sin(ticks * 0.05F) * 0.08F, 0.5F);
        // Turns the book a quarter turn, with a slight sway of ±0.08 rad.
        poseStack.mulPose(Axis.YP.rotation(-(float) (Math.PI / 2) + Mth.sin(ticks * 0.01F) * 0.08F));
        // Tilts the book 62 degrees towards the viewer.
        poseStack.mulPose(Axis.ZP.rotationDegrees(62.0F));
        poseStack.scale(1.6F, 1.6F, 1.6F);
        // Must come before rendering, since one model instance is shared by every block entity
        // this renderer draws.
        book.setupAnim(ticks);
        book.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutout(TEXTURE)),
                LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFFFF);
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(ObservationLecternBlock.ObservationBookBlockEntity be) {
        // The box is grown by 1.5 blocks on every side so the raised, enlarged book is not culled
        // while the block's own box is out of view.
        return new AABB(be.getBlockPos()).inflate(1.5D);
    }
}
