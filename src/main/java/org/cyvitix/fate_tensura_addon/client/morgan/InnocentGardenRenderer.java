/*
 * A GeckoLib block-entity renderer that draws the tower model and then adds procedural geometry
 * around the block: a swarm of spinning crystal shards and a translucent half-sphere shell of
 * radius R made of latitude rings and turning longitude arcs. `render` calls the superclass for
 * the model first, then moves to the block centre and builds the extras with helpers that all
 * share one pose matrix. `point` supplies the shell positions, and `ring`, `strip` and `tri` emit
 * double-sided geometry. Off-screen rendering, a 160-block view distance and bounds inflated by R
 * + 1 keep the shell from being culled while the block itself is out of view.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.block.morgan.InnocentGardenBlockEntity;
import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.joml.Matrix4f;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class InnocentGardenRenderer extends GeoBlockRenderer<InnocentGardenBlockEntity> {

    /**
     * Shell radius in blocks; it also sizes the render bounding box.
     */
    private static final float R = 20f;

    public InnocentGardenRenderer() {
        super(new GeoModel<>() {
            private final ResourceLocation geo = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/tower_of_avalon.geo.json");
            private final ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/tower_of_avalon.png");
            private final ResourceLocation anim = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/entity/tower_of_avalon.animation.json");
            @Override public ResourceLocation getModelResource(InnocentGardenBlockEntity a) { return geo; }
            @Override public ResourceLocation getTextureResource(InnocentGardenBlockEntity a) { return tex; }
            @Override public ResourceLocation getAnimationResource(InnocentGardenBlockEntity a) { return anim; }
        });
    }

    @Override
    public boolean shouldRenderOffScreen(InnocentGardenBlockEntity be) {
        return true;
    }

    public int getViewDistance() {
        return 160;
    }

    @Override
    public AABB getRenderBoundingBox(InnocentGardenBlockEntity be) {
        // Inflating the block's box by R + 1 on every side covers the whole shell, for a
        // 43-block-wide box.
        return new AABB(be.getBlockPos()).inflate(R + 1);
    }

    @Override
    public void render(InnocentGardenBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        super.render(be, partialTick, pose, buffers, light, overlay);

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Continuous time in ticks, including the partial tick, which drives every animation here.
        float time = mc.level.getGameTime() + partialTick;

        pose.pushPose();
        // Moves the origin to the block's horizontal centre so the shards and the shell are
        // centred on it.
        pose.translate(0.5, 0, 0.5);
        Matrix4f m = pose.last().pose();

        // ── A swarm of crystal shards circling the block; each shard spins, bobs
        //    and drifts on its own orbit.
        shards(buffers.getBuffer(RenderType.debugQuads()), m, time);

        // ── Six latitude rings from the equator upward in 15° steps; the equator
        //    is drawn wider and brighter than the others.
        VertexConsumer c = buffers.getBuffer(FateRenderTypes.veil());
        for (int lat = 0; lat <= 5; lat++) {
            double phi = Math.toRadians(lat * 15.0);
            // Each ring has radius R·cos(phi) at height R·sin(phi); at lat 5 (75°) that is a ring
            // of about 5.18 blocks at a height of about 19.32.
            ring(c, m, (float) (R * Math.cos(phi)), (float) (R * Math.sin(phi)),
                    lat == 0 ? 0.20f : 0.12f, lat == 0 ? 0.30f : 0.14f);
        }

        // Twelve thin longitude arcs from the equator to the pole, slowly turning
        // (one full turn every 2400 ticks), drawn as segmented ribbons.
        double turn = (time / 2400.0) * Math.PI * 2.0;
        for (int k = 0; k < 12; k++) {
            double theta = Math.PI * 2.0 * k / 12.0 + turn;
            for (int s = 0; s < 18; s++) {
                // Each arc is split into 18 segments of 5° each, running from latitude 0 up to
                // 90°.
                strip(c, m, point(theta, (Math.PI / 2) * s / 18),
                        point(theta, (Math.PI / 2) * (s + 1) / 18), 0.08f, 0.10f, 230, 200, 255);
            }
        }
        pose.popPose();
    }

    private static void shards(VertexConsumer c, Matrix4f m, float time) {
        for (int k = 0; k < 22; k++) {
            // Each shard wanders on its own slow orbit, alternating direction.
            double a = k * 2.399 + time * (0.012 + (k % 3) * 0.004) * (k % 2 == 0 ? 1 : -1);
            // Orbit radius from 2.2 to 3.4 blocks; for shard 1, 37 % 13 = 11 gives 3.3.
            double r = 2.2 + ((k * 37) % 13) / 10.0;
            // Base height from 2.4 to about 4.18, plus a bob of up to 0.15; for shard 1, 53 % 17 =
            // 2 gives about 2.62.
            double y = 2.4 + ((k * 53) % 17) / 9.0 + Math.sin(time * 0.05 + k) * 0.15;
            // Half-width from 0.12 to 0.27 by k % 4; the tip and base sit 1.8 times that distance
            // above and below the centre.
            float s = 0.12f + (k % 4) * 0.05f;
            // Every third shard is paler; the rest a deeper violet.
            int red = k % 3 == 0 ? 200 : 150;
            int green = k % 3 == 0 ? 170 : 110;
            int blue = 240;

            Vec3 o = new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
            double spin = time * 0.05 + k;
            // u and v are perpendicular horizontal half-widths turned by spin, so the four ring
            // points form a square that rotates over time.
            Vec3 u = new Vec3(Math.cos(spin) * s, 0, Math.sin(spin) * s);
            Vec3 up = new Vec3(0, s * 1.8, 0);
            // 4 side verts around an equatorial ring, tip up, base down.
            Vec3 v = new Vec3(-Math.sin(spin) * s, 0, Math.cos(spin) * s);
            Vec3[] ring = {o.add(u), o.add(v), o.subtract(u), o.subtract(v)};
            for (int i = 0; i < 4; i++) {
                Vec3 p0 = ring[i], p1 = ring[(i + 1) % 4];
                // Each side gets an upper face to the tip and a darker lower face to the base,
                // with the order of p0 and p1 swapped for the lower face.
                tri(c, m, o.add(up), p0, p1, red, green, blue, 200);
                tri(c, m, o.subtract(up), p1, p0, (int) (red * 0.7), (int) (green * 0.7), (int) (blue * 0.8), 200);
            }
        }
    }

    /**
     * Writes the triangle as a quad with its last corner repeated, then again in reverse order, so
     * it shows from both sides under a quad render type.
     */
    private static void tri(VertexConsumer c, Matrix4f m, Vec3 a, Vec3 b, Vec3 d, int r, int g, int bl, int al) {
        for (Vec3 p : new Vec3[]{a, b, d, d})
            c.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, al);
        for (Vec3 p : new Vec3[]{d, d, b, a})
            c.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, al);
    }

    /** A point on the sphere at longitude theta, latitude phi (the shell surface). */
    private static Vec3 point(double theta, double phi) {
        // For example, theta 0 and phi 0 give (R, 0, 0), and phi π/2 gives the pole (0, R, 0) for
        // any theta.
        return new Vec3(Math.cos(theta) * Math.cos(phi) * R,
                Math.sin(phi) * R,
                Math.sin(theta) * Math.cos(phi) * R);
    }

    private static void ring(VertexConsumer c, Matrix4f m, float r, float y, float width, float alpha) {
        // Each ring is drawn as 96 straight ribbon segments.
        int n = 96;
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            strip(c, m, new Vec3(Math.cos(a0) * r, y, Math.sin(a0) * r),
                    new Vec3(Math.cos(a1) * r, y, Math.sin(a1) * r), width, alpha, 255, 236, 200);
        }
    }

    /** Draws a thin, double-sided ribbon between a and b, extruded vertically by width. */
    private static void strip(VertexConsumer c, Matrix4f m, Vec3 a, Vec3 b, float width, float alpha, int r, int g, int bl) {
        int al = (int) (alpha * 255);
        // The ribbon reaches half the width above and half below the line from a to b.
        float h = width / 2f;
        float[][] q = {
                {(float) a.x, (float) a.y - h, (float) a.z},
                {(float) b.x, (float) b.y - h, (float) b.z},
                {(float) b.x, (float) b.y + h, (float) b.z},
                {(float) a.x, (float) a.y + h, (float) a.z},
        };
        for (int i = 0; i < 4; i++) c.addVertex(m, q[i][0], q[i][1], q[i][2]).setColor(r, g, bl, al);
        for (int i = 3; i >= 0; i--) c.addVertex(m, q[i][0], q[i][1], q[i][2]).setColor(r, g, bl, al);
    }

}
