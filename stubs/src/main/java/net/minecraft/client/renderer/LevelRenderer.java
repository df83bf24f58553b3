// Stand-in for Minecraft's LevelRenderer: light lookups and outline boxes for drawing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    /** The packed light at a position; the stand-in level has no light engine, so everywhere is fully lit. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }

    /** The twelve edges of the box as line segments, in the pose's space. */
    public static void renderLineBox(PoseStack pose, VertexConsumer lines, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue,
                                     float alpha) {
        float[] xs = {(float) minX, (float) maxX};
        float[] ys = {(float) minY, (float) maxY};
        float[] zs = {(float) minZ, (float) maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, lines, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(pose, lines, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(pose, lines, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack pose, VertexConsumer lines, float x0, float y0, float z0, float x1, float y1,
                             float z1, float red, float green, float blue, float alpha) {
        float nx = x1 - x0;
        float ny = y1 - y0;
        float nz = z1 - z0;
        lines.addVertex(pose.last(), x0, y0, z0).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
        lines.addVertex(pose.last(), x1, y1, z1).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
    }

    // ---- members the add-on's mixins target ----

    /** Draws the sky for a frame, with the moon as a quad 20 wide, 100 out; nothing reaches a screen here. */
    public void renderSky(PoseStack pose) {
        float size = 20.0F;
        com.mojang.blaze3d.vertex.BufferBuilder moon = com.mojang.blaze3d.vertex.Tesselator.getInstance().begin(
                com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX_COLOR);
        moon.addVertex(pose.last(), -size, -100.0F, size);
        moon.addVertex(pose.last(), size, -100.0F, size);
        moon.addVertex(pose.last(), size, -100.0F, -size);
        moon.addVertex(pose.last(), -size, -100.0F, -size);
        com.mojang.blaze3d.vertex.BufferUploader.drawWithShader(moon.buildOrThrow());
    }
}
