/*
 * Renders the gate entity as an ellipse filled with the sky texture, its texture coordinates
 * rotating over time, with seven coloured bands stacked outside the rim. render scales everything
 * by an eased growth factor, fills the window through window and draws the bands through ring. The
 * bands pulse in size and their brightness runs in waves around the rim.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.KaleidoscopeGateEntity;
import org.joml.Matrix4f;

/**
 * The gate: an elliptical window onto a spinning sky texture, ringed by a
 * stack of rainbow-coloured bands. It grows open over its first ticks.
 */
public class KaleidoscopeGateRenderer extends EntityRenderer<KaleidoscopeGateEntity> {
    /**
     * Used for the window and returned as the entity texture.
     */
    private static final ResourceLocation SKY =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "textures/environment/kaleidoscope_sky.png");

    /** Colours of the bands, innermost first. */
    private static final int[] RAINBOW = {
            0xFF3040, 0xFF9020, 0xFFE040, 0x40E060, 0x40C0FF, 0x4060FF, 0xB050FF};

    /**
     * Each segment adds four window vertices, plus eight band vertices per colour.
     */
    private static final int SEGMENTS = 48;
    /** Half-extents of the elliptical aperture. */
    private static final float RX = 0.92F, RY = 1.38F;
    /**
     * Band thickness as a fraction of the aperture radius, so seven bands add 31.5% beyond the
     * rim.
     */
    private static final float BAND = 0.045F;

    public KaleidoscopeGateRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(KaleidoscopeGateEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.age() + partialTick;
        // Linear progress over the first 12 ticks, clamped so later ticks stay fully open.
        float grow = Mth.clamp(age / 12.0F, 0.0F, 1.0F);
        // Smoothstep easing: at age 3, 0.25 becomes 0.0625 × 2.5 = 0.156; at age 6, 0.5 stays 0.5.
        grow = grow * grow * (3.0F - 2.0F * grow);
        // At age 0 nothing is drawn.
        if (grow <= 0.0F) return;

        pose.pushPose();
        pose.translate(0.0F, 1.5F, 0.0F);
        // Face along the gate's yaw.
        pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        // z is not scaled, so the gate opens within its own plane.
        pose.scale(grow, grow, 1.0F);
        Matrix4f pm = pose.last().pose();

        // The window: a fan of segments over the ellipse, textured with the spinning sky.
        VertexConsumer win = buffers.getBuffer(RenderType.entityTranslucentEmissive(SKY));
        // Texture rotation in radians, one turn every 2π/0.01, about 628 ticks.
        float spin = age * 0.01F;
        for (int s = 0; s < SEGMENTS; s++) {
            float a0 = s * 6.2831855F / SEGMENTS, a1 = (s + 1) * 6.2831855F / SEGMENTS;
            float x0 = Mth.cos(a0) * RX, y0 = Mth.sin(a0) * RY;
            float x1 = Mth.cos(a1) * RX, y1 = Mth.sin(a1) * RY;
            // The buffer takes four vertices per face; repeating the last edge vertex turns each
            // quad into the triangle centre–edge–edge.
            window(win, pose, pm, 0.0F, 0.0F, spin);
            window(win, pose, pm, x0, y0, spin);
            window(win, pose, pm, x1, y1, spin);
            window(win, pose, pm, x1, y1, spin);
        }

        VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());
        // Band radii swell and shrink by 3%.
        float pulse = 1.0F + 0.03F * Mth.sin(age * 0.15F);
        // Bands stacked outwards from the rim, one per colour, drawn on both sides.
        for (int r = 0; r < RAINBOW.length; r++) {
            // Band r spans radius factors 1 + r·0.045 to 1 + (r+1)·0.045: red 1.0 to 1.045, the
            // last band 1.27 to 1.315.
            float r0 = pulse * (1.0F + r * BAND);
            float r1 = pulse * (1.0F + (r + 1) * BAND);
            int rgb = RAINBOW[r];
            float cr = ((rgb >> 16) & 0xFF) / 255.0F;
            float cg = ((rgb >> 8) & 0xFF) / 255.0F;
            float cb = (rgb & 0xFF) / 255.0F;
            for (int s = 0; s < SEGMENTS; s++) {
                float a0 = s * 6.2831855F / SEGMENTS, a1 = (s + 1) * 6.2831855F / SEGMENTS;
                // Brightness, used as alpha, runs from 0.5 to 1.0 in three waves around the rim,
                // each band offset by r.
                float bright = 0.75F + 0.25F * Mth.sin(a0 * 3.0F + age * 0.2F + r);
                ring(glow, pm, a0, a1, r0, r1, cr, cg, cb, bright, 0.01F);
                // Swapped angles reverse the winding and depth −0.01 moves it behind, giving the
                // back face.
                ring(glow, pm, a1, a0, r0, r1, cr, cg, cb, bright, -0.01F);
            }
        }
        pose.popPose();
        // Called after the pop, so base rendering uses the untransformed pose.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /** One window vertex, its texture coordinates rotated by the spin. */
    private static void window(VertexConsumer buffer, PoseStack pose, Matrix4f pm,
                               float x, float y, float spin) {
        float cs = Mth.cos(spin), sn = Mth.sin(spin);
        // The point is rotated by spin and scaled by 0.45 around the texture centre; a rim point
        // at x = 0.92 lands 0.414 from it.
        float u = 0.5F + (x * cs - y * sn) * 0.45F;
        float v = 0.5F + (x * sn + y * cs) * 0.45F;
        // Full brightness regardless of world light, with the normal facing the gate's +z.
        buffer.addVertex(pm, x, y, 0.0F)
                .setColor(0xFF, 0xFF, 0xFF, 235)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose.last(), 0.0F, 0.0F, 1.0F);
    }

    /**
     * One band quad between radius factors r0 and r1 over angles a0 to a1, on the same ellipse
     * proportions as the window.
     */
    private static void ring(VertexConsumer buffer, Matrix4f pm,
                             float a0, float a1, float r0, float r1,
                             float cr, float cg, float cb, float bright, float depth) {
        buffer.addVertex(pm, Mth.cos(a0) * RX * r0, Mth.sin(a0) * RY * r0, depth).setColor(cr, cg, cb, bright);
        buffer.addVertex(pm, Mth.cos(a0) * RX * r1, Mth.sin(a0) * RY * r1, depth).setColor(cr, cg, cb, bright);
        buffer.addVertex(pm, Mth.cos(a1) * RX * r1, Mth.sin(a1) * RY * r1, depth).setColor(cr, cg, cb, bright);
        buffer.addVertex(pm, Mth.cos(a1) * RX * r0, Mth.sin(a1) * RY * r0, depth).setColor(cr, cg, cb, bright);
    }

    @Override
    public ResourceLocation getTextureLocation(KaleidoscopeGateEntity entity) {
        return SKY;
    }
}
