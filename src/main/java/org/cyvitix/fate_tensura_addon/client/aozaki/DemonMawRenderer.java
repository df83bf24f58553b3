/*
 * Draws the Demon Maw as its GeckoLib model with a glowing layer, then adds a procedural body on
 * top. After the model renders, a quadratic Bézier curve is built from the entity's mouth point to
 * a spot behind and above it, and boxes are placed along it. Each box is aimed along the curve's
 * tangent and swayed by sine waves over the entity's age in ticks. Every third box, starting at
 * the second, gets a smaller lump beside it.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.aozaki.DemonMawEntity;
import org.joml.Vector3f;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * The Demon Maw: the GeckoLib model, plus a procedural body of boxes along a
 * curve from the maw's mouth ({@link DemonMawEntity#boxMouth}) to a point
 * behind and above the entity, swaying over time.
 */
public class DemonMawRenderer extends GeoEntityRenderer<DemonMawEntity> {

    /**
     * Shared by all body boxes; each box reads a 16-pixel square from its top row, with UVs
     * computed as if the texture were 64 pixels wide.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation
            .fromNamespaceAndPath("fate_tensura_addon", "textures/entity/demon_maw.png");

    /** Spacing of the body's blobs along the curve. */
    private static final float STEP = 0.32f;

    public DemonMawRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "demon_maw")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    protected void applyRotations(DemonMawEntity e, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick, float nativeScale) {
        // Only yaw is applied here, taken from the entity's current rotation rather than from the
        // rotationYaw argument.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - e.getYRot()));
    }

    @Override
    public boolean shouldRender(DemonMawEntity e, Frustum camera, double camX, double camY, double camZ) {
        return true; // the body reaches outside the entity's bounds
    }

    @Override
    public void render(DemonMawEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        Vec3 origin = entity.getPosition(partialTick);
        // The mouth point is made relative to the interpolated position, so it lines up with the
        // pose stack that render receives.
        Vec3 headEnd = entity.boxMouth().subtract(origin);
        // the far end sits behind the entity and raised
        float rad = entity.getYRot() * Mth.DEG_TO_RAD;
        // For yaw 0 this gives (0, 0.95, -0.9): 0.9 back along -Z and 0.95 up.
        Vec3 tailEnd = new Vec3(Mth.sin(rad), 0, -Mth.cos(rad)).scale(0.9).add(0, 0.95, 0);

        double length = headEnd.distanceTo(tailEnd);
        // When the two ends are under 0.4 apart, only the model is drawn and no body.
        if (length < 0.4) {
            return;
        }
        // a quadratic curve bowing upward between the two ends
        Vec3 mid = headEnd.add(tailEnd).scale(0.5).add(0, 0.6 + length * 0.12, 0);
        float time = entity.tickCount + partialTick;

        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));

        // At least two segments. A length of 3 gives ceil(9.375) = 10 segments, and because the
        // loop is inclusive it draws 11 boxes.
        int blobs = Math.max(2, (int) Math.ceil(length / STEP));
        for (int i = 0; i <= blobs; i++) {
            float t = i / (float) blobs;
            Vec3 p = bezier(headEnd, mid, tailEnd, t);
            // The tangent is a central difference of ±0.02 in t, clamped so the two end boxes use
            // a one-sided difference.
            Vec3 dir = bezier(headEnd, mid, tailEnd, Math.min(1f, t + 0.02f))
                    .subtract(bezier(headEnd, mid, tailEnd, Math.max(0f, t - 0.02f)))
                    .normalize();
            float jitter = Mth.sin(time * 0.45f - i * 0.7f);
            Vec3 world = new Vec3(0, 1, 0);
            // Crossing with up gives a horizontal sideways axis. When the tangent is nearly
            // vertical this cross product collapses, so X is used instead.
            Vec3 side = dir.cross(world);
            if (side.lengthSqr() < 1.0e-4) {
                side = new Vec3(1, 0, 0);
            }
            side = side.normalize();
            p = p.add(side.scale(jitter * 0.18))
                    .add(0, Mth.cos(time * 0.37f - i * 0.5f) * 0.1, 0);

            // The radius grows from 0.85 at the mouth to 1.05 at the far end and pulses by ±12%
            // with the same wave as the sideways sway.
            float r = Mth.lerp(t, 0.85f, 1.05f) * (1f + 0.12f * jitter)
                    * (i == 0 ? 1.15f : 1.0f); // the first blob is larger
            float spin = i * 0.9f + time * 0.05f;
            // (i * 7) % 3 cycles the texture patch through 0, 1, 2 as i goes 0, 1, 2, 3…; the box
            // length stays fixed at 0.512.
            blob(poseStack, vc, p, dir, r, 0.512f, spin, (i * 7) % 3, packedLight);

            // Fires for i = 1, 4, 7… The lump has half the radius, a length of 0.8r, and always
            // uses patch 1.
            if (i % 3 == 1) { // an offset satellite lump
                Vec3 offset = side.scale(Mth.sin(i * 2.3f) * r * 0.70)
                        .add(0, r * 0.55 * Mth.cos(i * 1.7f), 0);
                blob(poseStack, vc, p.add(offset), dir, r * 0.5f, r * 0.8f,
                        spin * 1.3f, 1, packedLight);
            }
        }
    }

    private static Vec3 bezier(Vec3 a, Vec3 c, Vec3 b, float t) {
        // At t = 0 it returns a and at t = 1 it returns b; c bends the curve but is not passed
        // through.
        float u = 1 - t;
        return a.scale(u * u).add(c.scale(2 * u * t)).add(b.scale(t * t));
    }

    /**
     * A box of half-width r and the given length along the direction, spun about
     * it, with all six faces textured from one 16-pixel patch of the texture.
     */
    private static void blob(PoseStack poseStack, VertexConsumer vc, Vec3 p, Vec3 dir,
            float r, float length, float spin, int texIndex, int light) {
        poseStack.pushPose();
        poseStack.translate(p.x, p.y, p.z);
        // Yaw from atan2(x, z) and pitch from asin(-y) turn local +Z onto dir. The clamp keeps
        // asin defined if rounding pushes a component past ±1.
        float yaw = (float) Mth.atan2(dir.x, dir.z);
        float pitch = (float) Math.asin(Mth.clamp(-dir.y, -1, 1));
        poseStack.mulPose(Axis.YP.rotation(yaw));
        poseStack.mulPose(Axis.XP.rotation(pitch));
        poseStack.mulPose(Axis.ZP.rotation(spin));

        PoseStack.Pose m = poseStack.last();
        // Index 2, for example, gives u from 0.5 to 0.75.
        float u0 = (texIndex * 16) / 64f;
        float u1 = u0 + 0.25f;
        float v0 = 0f;
        float v1 = 0.25f;

        // box corners, the length running along Z
        float x = r, y = r, z = length * 0.5f;
        Vector3f[] c = {
                new Vector3f(-x, -y, -z),
                new Vector3f(x, -y, -z),
                new Vector3f(x, y, -z),
                new Vector3f(-x, y, -z),
                new Vector3f(-x, -y, z),
                new Vector3f(x, -y, z),
                new Vector3f(x, y, z),
                new Vector3f(-x, y, z)
        };
        // Each row lists four corner indices. Rows are matched by position to normals, and each
        // corner by position to the uv entries, so every face shows the same patch.
        int[][] faces = {
                {0, 3, 2, 1}, {4, 5, 6, 7}, // back, front
                {0, 1, 5, 4}, {3, 7, 6, 2}, // bottom, top
                {0, 4, 7, 3}, {1, 2, 6, 5}  // left, right
        };
        float[][] normals = {
                {0, 0, -1}, {0, 0, 1}, {0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {1, 0, 0}
        };
        float[][] uv = {
                {u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}
        };
        for (int f = 0; f < 6; f++) {
            for (int k = 0; k < 4; k++) {
                Vector3f v = c[faces[f][k]];
                vc.addVertex(m, v.x, v.y, v.z)
                        .setColor(255, 255, 255, 255)
                        .setUv(uv[k][0], uv[k][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(m, normals[f][0], normals[f][1], normals[f][2]);
            }
        }
        // Popping restores the stack, so the next blob starts from the renderer's pose.
        poseStack.popPose();
    }
}
