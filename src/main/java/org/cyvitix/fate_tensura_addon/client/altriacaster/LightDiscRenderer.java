/*
 * Draws a spinning disc entity as concentric flat ring bands in the local XZ plane. render orients
 * the pose along the velocity while the entity is flying, spins it about its own normal, and calls
 * disc once per solid band and once for the glow band. disc splits one band into SEGMENTS quads,
 * each written in both windings.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.LightDiscEntity;

/**
 * 光之圆盘渲染器：{@code RenderType.debugQuads()} 下画四层实心环带，
 * {@code FateRenderTypes.glow()} 下画一圈暖金光晕。
 */
public class LightDiscRenderer extends EntityRenderer<LightDiscEntity> {

    /** 圆盘一周的分段数。 */
    private static final int SEGMENTS = 24;

    /** 视觉半径。 */
    private static final float R = 0.42F;

    public LightDiscRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(final LightDiscEntity entity, final Frustum frustum, final double x, final double y,
            final double z) {
        // Always true, so the disc is never skipped by frustum culling.
        return true;
    }

    @Override
    public void render(final LightDiscEntity entity, final float entityYaw, final float partialTick,
            final PoseStack pose, final MultiBufferSource buffers, final int light) {
        pose.pushPose();
        pose.translate(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
        // 飞行中姿态对齐速度方向；无速度时保持水平。
        final Vec3 v = entity.getDeltaMovement();
        // The disc is aligned only while flying and faster than 0.01 blocks per tick (squared
        // speed 1e-4); otherwise it stays flat. After the yaw and pitch, local +Z lies along the
        // velocity, so the flight direction lies in the disc's plane.
        if (entity.flying() && v.lengthSqr() > 1.0E-4D) {
            final float yRot = (float) Math.toDegrees(Math.atan2(v.x, v.z));
            final float xRot = (float) Math.toDegrees(Math.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)));
            pose.mulPose(Axis.YP.rotationDegrees(yRot));
            pose.mulPose(Axis.XP.rotationDegrees(-xRot));
        }
        // 绕盘面法线 Y 自旋。
        pose.mulPose(Axis.YP.rotationDegrees((entity.tickCount + partialTick) * 9.0F));
        final PoseStack.Pose last = pose.last();
        // 实芯：径向四环（内径比例, 外径比例, r, g, b）。
        final VertexConsumer solid = buffers.getBuffer(RenderType.debugQuads());
        // Each row holds the inner and outer radius as fractions of R, then RGB stored as floats
        // and cast to int; the last band, for example, runs from 0.378 to 0.42. The first band
        // starts at 0, so its inner vertices meet at the centre and its segments become triangles.
        final float[][] bands = { { 0.0F, 0.35F, 255, 250, 230 }, { 0.35F, 0.75F, 255, 214, 96 },
                { 0.75F, 0.9F, 255, 190, 60 }, { 0.9F, 1.0F, 255, 238, 170 } };
        for (final float[] b : bands)
            disc(last, solid, R * b[0], R * b[1], (int) b[2], (int) b[3], (int) b[4], 255);
        // 光晕：半透明暖金环带。
        final VertexConsumer glow = buffers.getBuffer(FateRenderTypes.glow());
        // 0.399 and 0.714 are 0.95·R and 1.7·R, so the alpha-90 glow overlaps the outer rim and
        // reaches well past it.
        disc(last, glow, 0.399F, 0.714F, 255, 200, 80, 90);
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }

    /**
     * 一条径向环带：每段一个四边形，正序与逆序各写一遍以双面可见。
     */
    private static void disc(final PoseStack.Pose last, final VertexConsumer c, final float r0, final float r1,
            final int r, final int g, final int b, final int a) {
        for (int k = 0; k < SEGMENTS; k++) {
            // 24 segments of 15° each; each segment's a1 is the next segment's a0, so the band
            // closes without gaps.
            final double a0 = k * Math.PI * 2.0D / SEGMENTS;
            final double a1 = (k + 1) * Math.PI * 2.0D / SEGMENTS;
            final float c0 = (float) Math.cos(a0);
            final float s0 = (float) Math.sin(a0);
            final float c1 = (float) Math.cos(a1);
            final float s1 = (float) Math.sin(a1);
            // The order inner-a0, outer-a0, outer-a1, inner-a1 walks around the quad's edge, using
            // (cos, sin) as (x, z) at y = 0.
            final float[][] q = { { c0 * r0, s0 * r0 }, { c0 * r1, s0 * r1 }, { c1 * r1, s1 * r1 }, { c1 * r0, s1 * r0 } };
            for (final float[] v : q)
                c.addVertex(last, v[0], 0.0F, v[1]).setColor(r, g, b, a);
            // The reverse pass adds the opposite winding, so the band is visible from both faces.
            for (int i = 3; i >= 0; i--)
                c.addVertex(last, q[i][0], 0.0F, q[i][1]).setColor(r, g, b, a);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(final LightDiscEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
