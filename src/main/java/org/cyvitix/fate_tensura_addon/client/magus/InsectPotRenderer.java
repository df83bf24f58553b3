/*
 * Draws the surface of bugs inside a formed insect pot as two animated, textured layers over the
 * pot's inner box. render finds the box relative to the block, sets the surface height from how
 * full the pot is, samples light there and calls surface twice. surface splits the area into a
 * grid of quads, and vertex moves each corner's height and texture coordinates with time-based
 * waves. getRenderBoundingBox widens culling to the whole pot, so the surface can still show when
 * the pot's own block is off screen.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.matou.BugKind;
import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotBlockEntity;
import org.joml.Matrix4f;

/** Renders the bug carpet surface inside a formed insect pot. */
public class InsectPotRenderer implements BlockEntityRenderer<InsectPotBlockEntity> {

    private static final ResourceLocation BASE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/insect_carpet.png");
    private static final ResourceLocation TOP = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/insect_carpet_top.png");

    // grid cells per block along each axis
    private static final int CELLS = 2;

    public InsectPotRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(InsectPotBlockEntity pot, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // Nothing is drawn for an unformed or empty pot. The game time and light lookup below both
        // need a level.
        if (!pot.formed() || pot.bugs() <= 0 || pot.getLevel() == null) {
            return;
        }
        AABB box = pot.shape().box(pot.getBlockPos(), pot.front());
        if (box == null) {
            return;
        }
        float time = pot.getLevel().getGameTime() + partialTick;
        // The pose starts at the block origin, so box corners become offsets from the block
        // position.
        float x0 = (float) (box.minX - pot.getBlockPos().getX());
        float z0 = (float) (box.minZ - pot.getBlockPos().getZ());
        float x1 = x0 + (float) box.getXsize();
        float z1 = z0 + (float) box.getZsize();

        // surface height rises with how full the pot is, with a slight bob
        float fill = Mth.clamp((float) pot.bugs() / pot.shape().capacity(), 0F, 1F);
        // The height is the box floor plus 0.06, plus fill times (depth - 0.5), plus a bob of up
        // to 0.02. With capacity 100, 50 bugs and depth 3, fill is 0.5, so the surface sits 1.31
        // above the floor before the bob.
        float y = (float) (box.minY - pot.getBlockPos().getY()) + 0.06F
                + fill * (pot.shape().depth() - 0.5F) + Mth.sin(time * 0.08F) * 0.02F;

        BugKind kind = pot.breedingKind();
        int colour = kind.colour();
        // Light is sampled half a block above the surface at the box centre, not at the pot block,
        // so a deep pot lights its surface where the surface actually is.
        light = LevelRenderer.getLightColor(pot.getLevel(), BlockPos.containing(
                box.getCenter().x, pot.getBlockPos().getY() + y + 0.5, box.getCenter().z));
        Matrix4f m = pose.last().pose();
        surface(buffers.getBuffer(RenderType.entityCutoutNoCull(BASE)),
                m, x0, z0, x1, z1, y, time,
                0.5F, 1.0F, colour, light);
        // The top layer sits 0.03 higher, runs 400 ticks ahead, tiles a little smaller and drifts
        // the other way (flow -1.3) in a lighter tint, so the two layers do not move in step.
        surface(buffers.getBuffer(RenderType.entityCutoutNoCull(TOP)),
                m, x0, z0, x1, z1, y + 0.03F, time + 400F,
                0.6F, -1.3F, lighter(colour), light);
    }

    private static void surface(VertexConsumer c, Matrix4f m, float x0, float z0, float x1, float z1, float y, float time,
            float scale, float flow, int rgb, int light) {
        // Uses two cells per block along each axis, with at least one. A 3-block span gives 6
        // cells; a 0.3 span rounds to 0 and is raised to 1.
        int nx = Math.max(1, Math.round((x1 - x0) * CELLS));
        int nz = Math.max(1, Math.round((z1 - z0) * CELLS));
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        for (int i = 0; i < nx; i++) {
            for (int k = 0; k < nz; k++) {
                float ax = x0 + (x1 - x0) * i / nx, bx = x0 + (x1 - x0) * (i + 1) / nx;
                float az = z0 + (z1 - z0) * k / nz, bz = z0 + (z1 - z0) * (k + 1) / nz;
                // Emits four corners per cell in quad order. The NoCull render type draws both
                // faces, so the winding direction does not hide the surface.
                vertex(c, m, ax, az, y, time, scale, flow, r, g, b, light);
                vertex(c, m, ax, bz, y, time, scale, flow, r, g, b, light);
                vertex(c, m, bx, bz, y, time, scale, flow, r, g, b, light);
                vertex(c, m, bx, az, y, time, scale, flow, r, g, b, light);
            }
        }
    }

    private static void vertex(VertexConsumer c, Matrix4f m, float x, float z, float y, float time,
            float scale, float flow, int r, int g, int b, int light) {
        float t = time * 0.02F;
        // Lift and texture coordinates depend only on position and time. Neighbouring cells
        // therefore compute the same values at shared corners, and no cracks or seams open between
        // cells.
        float lift = Mth.sin(x * 1.7F + t * 1.3F) * 0.05F + Mth.sin(z * 2.1F - t) * 0.04F;
        // Texture coordinates are position times scale, warped by up to 0.18 and sliding by 0.02 *
        // flow per unit of t. A negative flow reverses the slide.
        float u = x * scale + Mth.sin(z * 1.3F + t * flow) * 0.18F + t * 0.02F * flow;
        float v = z * scale + Mth.cos(x * 1.1F - t * 0.8F * flow) * 0.18F;
        c.addVertex(m, x, y + lift, z)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0F, 1F, 0F);
    }

    /**
     * Adds 40 to each channel, capped at 255, so 0x204060 becomes 0x486888. Only the low three
     * bytes are produced, and those are all the caller reads.
     */
    private static int lighter(int rgb) {
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 40);
        int g = Math.min(255, ((rgb >> 8) & 0xFF) + 40);
        int b = Math.min(255, (rgb & 0xFF) + 40);
        return (r << 16) | (g << 8) | b;
    }

    @Override
    public AABB getRenderBoundingBox(InsectPotBlockEntity pot) {
        AABB box = pot.shape().box(pot.getBlockPos(), pot.front());
        // Union of the pot box and the pot's own block, grown by one block on every side to leave
        // room for the surface motion. With no box, only the block is used.
        return box == null ? new AABB(pot.getBlockPos())
                : box.minmax(new AABB(pot.getBlockPos())).inflate(1);
    }
}
