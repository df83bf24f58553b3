/*
 * Draws a lance entity as a slowly rolling, four-sided double spike that points along the entity's
 * dir() vector. render lifts the pose to mid-height and applies yaw, then pitch, then roll. spike
 * then emits a solid silver body and a wider, translucent blue shell through that same pose, and
 * quad writes every face in both windings. getTextureLocation returns a plain white texture.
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
import org.cyvitix.fate_tensura_addon.entity.altriacaster.KnightLanceEntity;

/**
 * 骑兵枪渲染器：沿飞行方向画一支四棱锥形长枪，外加一层淡蓝辉光。
 */
public class KnightLanceRenderer extends EntityRenderer<KnightLanceEntity> {

    public KnightLanceRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(final KnightLanceEntity entity, final Frustum frustum, final double x, final double y,
            final double z) {
        // Always true, so the lance is never dropped by frustum culling, even when its bounding
        // box is off screen.
        return true;
    }

    /** 长度与半径（方块）。 */
    private static final float LEN = 2.40F;
    private static final float R = 0.13F;

    @Override
    public void render(final KnightLanceEntity lance, final float yaw, final float pt, final PoseStack pose,
            final MultiBufferSource buffers, final int light) {
        final Vec3 d = lance.dir();
        // A near-zero dir has no heading, so nothing is drawn, not even super.render.
        if (d.lengthSqr() < 1.0E-6)
            return;
        pose.pushPose();
        pose.translate(0.0D, lance.getBbHeight() * 0.5D, 0.0D);
        // 枪尖沿方向：先 Yaw 后 Pitch，+Z 为前方。
        final float yRot = (float) Math.toDegrees(Math.atan2(d.x, d.z));
        final float xRot = (float) Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        pose.mulPose(Axis.YP.rotationDegrees(yRot));
        // The angle is negated because a positive X rotation tips +Z downward; dir (0,1,1) gives
        // xRot 45, and rotating by -45 raises the tip.
        pose.mulPose(Axis.XP.rotationDegrees(-xRot));
        // 绕枪轴缓慢自旋。
        pose.mulPose(Axis.ZP.rotationDegrees((lance.tickCount + pt) * 6.0F));
        final PoseStack.Pose last = pose.last();
        // 枪身：银白锥杆，枪尾淡蓝。
        spike(last, buffers.getBuffer(RenderType.debugQuads()), R, 255, 255, 255, 255, 190, 235, 255);
        // 外层淡蓝辉光。
        spike(last, buffers.getBuffer(FateRenderTypes.glow()), 0.33799997F, 140, 220, 255, 110, 90, 160, 255);
        pose.popPose();
        super.render(lance, yaw, pt, pose, buffers, light);
    }

    /**
     * 4 面锥杆：枪头在 {@code tip}，枪尾在 {@code tail}，最粗处在 {@code mid}。
     */
    private static void spike(final PoseStack.Pose last, final VertexConsumer c, final float r, final int hr,
            final int hg, final int hb, final int a, final int tr, final int tg, final int tb) {
        // Tip to tail spans 1.44 + 0.96 = 2.40, equal to LEN; the widest cross-section sits at
        // mid, slightly forward of centre.
        final float tip = 1.44F;
        final float tail = -0.96000004F;
        final float mid = 0.120000005F;
        final float[][] ring = { { r, 0 }, { 0, r }, { -r, 0 }, { 0, -r } }; // +X/+Y/-X/-Y
        // Each of the four sides gets a front face from the tip to ring edge p0–p1 in the head
        // colour, and a back face to the tail in the tail colour, both at one alpha. Each face
        // lists its apex twice, so the four-vertex quad collapses into a triangle.
        for (int k = 0; k < 4; k++) {
            final float[] p0 = ring[k];
            final float[] p1 = ring[(k + 1) % 4];
            final float[][] front = { { 0, 0, tip }, { p0[0], p0[1], mid }, { p1[0], p1[1], mid }, { 0, 0, tip } };
            final float[][] back = { { 0, 0, tail }, { p1[0], p1[1], mid }, { p0[0], p0[1], mid }, { 0, 0, tail } };
            quad(last, c, front, hr, hg, hb, a);
            quad(last, c, back, tr, tg, tb, a);
        }
    }

    /** 正序与逆序各写一遍四个顶点，使面双面可见。 */
    private static void quad(final PoseStack.Pose last, final VertexConsumer c, final float[][] q, final int r, final int g,
            final int b, final int a) {
        for (final float[] v : q)
            c.addVertex(last, v[0], v[1], v[2]).setColor(r, g, b, a);
        // The reverse pass adds the opposite winding, so each face shows from both sides even when
        // back faces are culled.
        for (int i = 3; i >= 0; i--)
            c.addVertex(last, q[i][0], q[i][1], q[i][2]).setColor(r, g, b, a);
    }

    @Override
    public ResourceLocation getTextureLocation(final KnightLanceEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
