/*
 * Draws a block entity's stored artwork as one textured quad, and draws nothing when the item is
 * empty or no texture resolves. The quad is sized from the artwork's pixel dimensions and the
 * block's size index, then turned to the block's facing. An easel raises it, steps it forward and
 * tilts it back, while a frame sets it upright near one face. After the pose is restored, a
 * camera-facing name label is drawn when the client's crosshair hit is this block. The quad and
 * vertex helpers emit four vertices through the current pose.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlock;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlockEntity;
import org.cyvitix.fate_tensura_addon.block.art.EaselBlock;
import org.joml.Matrix4f;

/**
 * Two renderings of the same cached artwork:
 * <ul>
 * <li><b>Easel</b> — raised per size and tilted back with {@code rotateX(-12°)}.</li>
 * <li><b>Frame</b> — a flat quad just in front of the wall face.</li>
 * </ul>
 * Sized per the size variant, oriented to the facing, with a name plate when aimed at.
 */
public class ArtDisplayRenderer implements BlockEntityRenderer<ArtDisplayBlockEntity> {
    public ArtDisplayRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Longest quad side per size: small / medium / large. */
    private static final float[] EASEL_MAX = {7 / 16F, 11 / 16F, 11 / 8F};
    /**
     * Both arrays are indexed by size, so size must be 0, 1 or 2.
     */
    private static final float[] FRAME_MAX = {7 / 16F, 12 / 16F, 11 / 8F};

    @Override
    public void render(ArtDisplayBlockEntity display, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (display.getArt().isEmpty()) return;
        CompoundTag data = Artwork.data(display.getArt());
        ResourceLocation texture = ArtTextures.of(data);
        if (texture == null) return;

        int[] dim = Artwork.size(data);
        // Blocks that are not an ArtDisplayBlock fall back to index 1, the medium size.
        int size = blockOf(display) instanceof ArtDisplayBlock block ? block.size : 1;
        BlockState state = display.getBlockState();
        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        boolean easel = state.getBlock() instanceof EaselBlock;

        float max = easel ? EASEL_MAX[size] : FRAME_MAX[size];
        // The longer side gets max and the shorter is scaled by the aspect ratio: a 32×16 artwork
        // on a medium easel gives w = 11/16 and h = 11/16 × 16/32 = 11/32; a square gives both
        // max.
        float w = dim[0] >= dim[1] ? max : max * dim[0] / dim[1];
        float h = dim[1] >= dim[0] ? max : max * dim[1] / dim[0];

        pose.pushPose();
        // Moving to the block's horizontal centre first makes the facing rotation turn about the
        // block's vertical axis rather than its corner.
        pose.translate(0.5D, 0D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));

        if (easel) {
            // The painting on the easel: raised and stepped forward per size, leaning back 12°.
            pose.translate(0F, (size == 0 ? 3.5F : size == 1 ? 5F : 10F) / 16F, (size == 2 ? 6F : 2.5F) / 16F);
            pose.mulPose(Axis.XP.rotationDegrees(-12F));
            quad(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), w, h, light);
        } else {
            // flush-mounted image panel, just proud of the wall face
            pose.translate(0D, 0.5F - h / 2F, -0.4275D);
            quad(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), w, h, light);
        }

        // Popping here lets the label use the unrotated block-local origin.
        pose.popPose();

        Minecraft minecraft = Minecraft.getInstance();
        // A null or non-block hit fails the instanceof test, so no label is drawn.
        if (minecraft.hitResult instanceof BlockHitResult hit && hit.getBlockPos().equals(display.getBlockPos())) {
            nameplate(pose, buffers, display.getArt().getHoverName(),
                    size == 2 ? (easel ? 2.2D : 1.6D) : (easel ? 1.25D : 1.05D), light);
        }
    }

    private static Block blockOf(ArtDisplayBlockEntity display) {
        return display.getBlockState().getBlock();
    }

    /** A quad of width {@code w} and height {@code h}, centred on x=0 with its base at y=0, normal +Z, full UVs. */
    private static void quad(PoseStack pose, VertexConsumer consumer, float w, float h, int light) {
        Matrix4f m = pose.last().pose();
        PoseStack.Pose last = pose.last();
        float x0 = -w / 2F, x1 = w / 2F;
        // Bottom vertices take v = 1 and top ones v = 0, so the texture appears upright.
        vertex(consumer, m, last, x0, 0F, 0F, 0F, 1F, light);
        vertex(consumer, m, last, x1, 0F, 0F, 1F, 1F, light);
        vertex(consumer, m, last, x1, h, 0F, 1F, 0F, light);
        vertex(consumer, m, last, x0, h, 0F, 0F, 0F, light);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f m, PoseStack.Pose last,
                               float x, float y, float z, float u, float v, int light) {
        // Opaque white leaves the texture untinted, and the normal is transformed by the same pose
        // as the positions.
        consumer.addVertex(m, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0F, 0F, 1F);
    }

    private static void nameplate(PoseStack pose, MultiBufferSource buffers, Component name, double y, int light) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        pose.pushPose();
        pose.translate(0.5D, y, 0.5D);
        // With the camera's orientation the label always faces the viewer.
        pose.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        // Negative x and y flip the font's downward-growing glyph space so text reads correctly,
        // at 0.02 blocks per font pixel.
        pose.scale(-0.02F, -0.02F, 0.02F);
        // Shifting by half the text width centres the label on x = 0.
        float x = -font.width(name) / 2F;
        // The opacity scaled to 0–255 goes in the alpha byte: 0.25 gives 63, i.e. 0x3F000000.
        int background = (int) (minecraft.options.getBackgroundOpacity(0.25F) * 0xFF) << 24;
        // SEE_THROUGH mode keeps the label visible through blocks in front of it.
        font.drawInBatch(name, x, 0F, 0xFFFFFFFF, false, pose.last().pose(), buffers, Font.DisplayMode.SEE_THROUGH, background, light);
        pose.popPose();
    }
}
