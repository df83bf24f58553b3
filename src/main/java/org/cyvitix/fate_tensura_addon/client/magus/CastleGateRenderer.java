/*
 * Draws a castle gate block entity as two cuboid leaves built vertex by vertex rather than from a
 * model. render reads the facing, the interpolated open angle and the height, moves to the block
 * centre and turns to face. It then places each leaf on a hinge 1.5 blocks out and swings it. leaf
 * emits six faces through quad, which emits four vertices through vertex, all mapped onto one
 * 128x64 sheet named by the block. getRenderBoundingBox widens culling so the swung leaves are not
 * clipped.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.workshop.CastleGateBlock;
import org.cyvitix.fate_tensura_addon.magus.workshop.CastleGateBlockEntity;

/**
 * Renders a castle gate as two leaf cuboids, each swinging about its outer edge by the
 * interpolated open angle.
 */
public class CastleGateRenderer implements BlockEntityRenderer<CastleGateBlockEntity> {

    /**
     * TEX_W and TEX_H are the sheet's pixel size and normalise UVs; HALF_W is both the leaf width
     * and the hinge offset from the centre; T is half the leaf thickness, so each leaf is 0.25
     * thick.
     */
    private static final float TEX_W = 128, TEX_H = 64, HALF_W = 1.5F, T = 0.125F;

    public CastleGateRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(CastleGateBlockEntity gate, float partialTick, PoseStack pose,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Returns early when the state no longer holds a gate block, and binds block for the
        // height and the texture name.
        if (!(gate.getBlockState().getBlock() instanceof CastleGateBlock block)) return;
        Direction facing = gate.getBlockState().getValue(CastleGateBlock.FACING);
        float angle = gate.angle(partialTick);
        float height = block.height();

        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                        "textures/block/" + block.texture() + ".png")));

        pose.pushPose();
        // Moving to the block centre first makes the facing rotation pivot about the middle of the
        // block.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));

        for (int side = -1; side <= 1; side += 2) {
            pose.pushPose();
            // Hinges sit at x = -1.5 and x = +1.5 from the centre.
            pose.translate(side * HALF_W, 0.0, 0.0);
            // The sign flips with side, so the two leaves turn in opposite senses and open as a
            // mirrored pair.
            pose.mulPose(Axis.YP.rotationDegrees(-side * angle));
            // Left leaf: hinge at -1.5 spanning 0..1.5 gives -1.5..0; right leaf: hinge at +1.5
            // spanning -1.5..0 gives 0..1.5. When closed, they meet at the centre.
            float x0 = side < 0 ? 0.0F : -HALF_W; // the leaf spans from its hinge toward the centre
            float x1 = side < 0 ? HALF_W : 0.0F;
            // Each face is 24 px wide: the left leaf uses u 0 in front and 72 behind, the right
            // leaf 24 in front and 48 behind.
            leaf(buffer, pose, x0, x1, side < 0 ? 0 : 24, side < 0 ? 72 : 48, height, packedLight);
            pose.popPose();
        }
        pose.popPose();
    }

    /** A gate leaf: a UV-mapped cuboid from x0..x1, z in [-T, T], y in [0, HEIGHT]. */
    private static void leaf(VertexConsumer c, PoseStack pose, float x0, float x1, int uFront,
                             int uBack, float HEIGHT, int light) {
        PoseStack.Pose p = pose.last();
        final float z0 = -T, z1 = T;                                       // depth bounds
        // Texture rises 16 px per block from v = 64 at the bottom, so a height of 3 gives vTop =
        // 16.
        float vTop = (TEX_H - 16 * HEIGHT);                                // v at the top of the leaf
        quad(c, p, x0,0,z1, x1,0,z1, x1,HEIGHT,z1, x0,HEIGHT,z1, uFront,64,uFront+24,vTop, 0,0,1, light);   // front
        quad(c, p, x1,0,z0, x0,0,z0, x0,HEIGHT,z0, x1,HEIGHT,z0, uBack,64,uBack+24,vTop, 0,0,-1, light);    // back
        // Both edge faces share the 4 px strip at u 96..100.
        quad(c, p, x0,0,z0, x0,0,z1, x0,HEIGHT,z1, x0,HEIGHT,z0, 96,64,100,vTop, -1,0,0, light);            // x0 edge
        quad(c, p, x1,0,z1, x1,0,z0, x1,HEIGHT,z0, x1,HEIGHT,z1, 96,64,100,vTop, 1,0,0, light);             // x1 edge
        // Top and bottom share the 24x4 strip at u 100..124, v 0..4.
        quad(c, p, x0,HEIGHT,z1, x1,HEIGHT,z1, x1,HEIGHT,z0, x0,HEIGHT,z0, 100,4,124,0, 0,1,0, light);      // top
        quad(c, p, x0,0,z0, x1,0,z0, x1,0,z1, x0,0,z1, 100,4,124,0, 0,-1,0, light);                          // bottom
    }

    private static void quad(VertexConsumer c, PoseStack.Pose p,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u0, float v0, float u1, float v1, float nx, float ny, float nz,
                             int light) {
        // Vertex a takes (u0,v0) and c takes (u1,v1), so b and d give the other corners of the
        // rectangle.
        vertex(c, p, ax, ay, az, u0, v0, nx, ny, nz, light);
        vertex(c, p, bx, by, bz, u1, v0, nx, ny, nz, light);
        vertex(c, p, cx, cy, cz, u1, v1, nx, ny, nz, light);
        vertex(c, p, dx, dy, dz, u0, v1, nx, ny, nz, light);
    }

    private static void vertex(VertexConsumer c, PoseStack.Pose p, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz, int light) {
        // UVs are divided by the sheet size into the 0..1 range; colour is opaque white and the
        // normal is transformed by the pose.
        c.addVertex(p, x, y, z).setColor(255, 255, 255, 255).setUv(u / TEX_W, v / TEX_H)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
    }

    /**
     * Inflating the unit block by 2.5 reaches 3 blocks from its centre, the hinge offset of 1.5
     * plus the leaf length of 1.5.
     */
    @Override
    public AABB getRenderBoundingBox(CastleGateBlockEntity gate) {
        // Covers both leaves' swing around the block and the full gate height.
        return new AABB(gate.getBlockPos())
                .inflate(2.5, 0, 2.5).expandTowards(0, CastleGateBlock.heightOf(gate.getBlockState()), 0);
    }
}
