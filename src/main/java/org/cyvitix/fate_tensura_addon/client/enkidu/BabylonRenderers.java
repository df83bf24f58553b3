/*
 * Draws the Babylon effects as textured quads written straight into render buffers. Portals and
 * chains build their geometry around the origin along +Y, and pointAlong then turns it toward a
 * direction. Every helper pushes and pops its own pose, so its translations and rotations don't
 * leak to the caller. The Chain and Wall entity renderers combine portal and chain: portal size
 * scales with an open factor and chain length with a shown fraction, and both rise with tickCount
 * plus partialTick. Weapon feeds GeckoLib models an orientation and scale taken from velocity and
 * flight time.
 */
package org.cyvitix.fate_tensura_addon.client.enkidu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.enkidu.BabylonWeaponProjectile;
import org.cyvitix.fate_tensura_addon.entity.enkidu.GoldenWallEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.HeavenChainEntity;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Babylon's geometry - gate portals, the Chain of Heaven and the Golden Wall.
 * <p>
 * Geometry is built Y-up around the origin and then turned to its facing.
 */
public final class BabylonRenderers {
    // portal layers: base disc, counter-rotating runes and outward ripples
    static final ResourceLocation PORTAL = tex("portal_base");
    static final ResourceLocation RUNES = tex("portal_runes");
    static final ResourceLocation RIPPLE = tex("portal_ripple");

    public static final ResourceLocation GOLD_CHAIN = tex("chain_gold");
    public static final ResourceLocation SILVER_CHAIN = tex("chain_silver");

    /**
     * Maps a short name to a PNG under textures/entity/enkidu in the mod namespace, so
     * "chain_gold" becomes fate_tensura_addon:textures/entity/enkidu/chain_gold.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/enkidu/" + name + ".png");
    }

    private BabylonRenderers() {
    }

    /**
     * Rotates the pose so that its +Y axis points along {@code dir}; does nothing for a near-zero vector.
     */
    static void pointAlong(PoseStack pose, Vec3 dir) {
        // Below a squared length of 1e-10 (a length of 1e-5) there is no usable direction, so the
        // pose is left alone and the geometry keeps pointing along +Y.
        if (dir.lengthSqr() < 1.0E-10) {
            return;
        }
        Vec3 d = dir.normalize();
        // Vertices get the pitch below first and this yaw second: +Y is tipped toward +Z by
        // acos(y), then swung round by atan2(x, z). For (1,0,0) both angles are 90°, taking +Y to
        // +Z and then to +X.
        pose.mulPose(Axis.YP.rotation((float) Mth.atan2(d.x, d.z)));
        // Clamping stops rounding in a normalized y just past ±1 from making acos return NaN.
        pose.mulPose(Axis.XP.rotation((float) Math.acos(Mth.clamp(d.y, -1.0, 1.0))));
    }

    /**
     * A chain of crossed quads from {@code from} to {@code to}, drawn starting at {@code from}. {@code shown}
     * is the fraction of links drawn, capped at 1.
     */
    static void chain(PoseStack pose, MultiBufferSource buffers, int light, Vec3 from, Vec3 to,
                      double shown, ResourceLocation texture) {
        if (shown <= 0.0) {
            return;
        }
        Vec3 span = to.subtract(from);
        double length = span.length();
        // There is one link per block of length, rounded up so no link is longer than a block. A
        // length of 4.5 gives 5 links of 0.9. A zero-length span still gets one link, with step 0.
        int links = Math.max(1, (int) Math.ceil(length));
        float step = (float) (length / links);
        // This is the half-width of each quad, so a link is 0.2625 blocks wide.
        float w = 0.13125f;

        // Cutout without culling keeps both faces of each flat quad visible from either side.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));

        pose.pushPose();
        pose.translate(from.x, from.y, from.z);
        pointAlong(pose, span);
        // The extra 45° spin about the chain axis turns the crossed pair diagonal to the local X
        // and Z axes.
        pose.mulPose(Axis.YP.rotationDegrees(45f));

        PoseStack.Pose p = pose.last();

        // Links are drawn while k stays below links times the capped fraction, so a partial link
        // rounds up: 5 links at shown 0.5 give a bound of 2.5 and draw links 0, 1 and 2.
        for (int k = 0; k < links * Math.min(1.0, shown); k++) {
            float y0 = k * step;
            float y1 = y0 + step;

            // The first quad lies in the local XY plane with normal +Z and uses u from 0 to 12/64.
            // v runs from 1 at the link's start to 0 at its end, so every link maps the full
            // texture height.
            vertex(vc, p, light, -w, y0, 0, 0.0f, 1.0f, 0f, 0f, 1f);
            vertex(vc, p, light, w, y0, 0, 12f / 64f, 1.0f, 0f, 0f, 1f);
            vertex(vc, p, light, w, y1, 0, 12f / 64f, 0.0f, 0f, 0f, 1f);
            vertex(vc, p, light, -w, y1, 0, 0.0f, 0.0f, 0f, 0f, 1f);

            // The second quad is the same link turned into the YZ plane, with normal +X and the
            // next u strip, 12/64 to 24/64.
            vertex(vc, p, light, 0, y0, -w, 12f / 64f, 1.0f, 1f, 0f, 0f);
            vertex(vc, p, light, 0, y0, w, 24f / 64f, 1.0f, 1f, 0f, 0f);
            vertex(vc, p, light, 0, y1, w, 24f / 64f, 0.0f, 1f, 0f, 0f);
            vertex(vc, p, light, 0, y1, -w, 12f / 64f, 0.0f, 1f, 0f, 0f);
        }

        pose.popPose();
    }

    static void vertex(VertexConsumer vc, PoseStack.Pose p, int light, float x, float y, float z, float u, float v,
                       float nx, float ny, float nz) {
        // Each vertex is opaque white, so the texture shows untinted, and has no damage overlay.
        // setNormal takes the pose, so normals follow its rotation.
        vc.addVertex(p, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
    }

    /**
     * A gate portal at {@code at} facing {@code normal}: a spinning base disc, counter-rotating runes above it
     * and three staggered ripples that grow and fade.
     */
    static void portal(PoseStack pose, MultiBufferSource buffers, Vec3 at, Vec3 normal, float size, float time) {
        // A size of 0 or less draws nothing, as when a renderer's open factor is still 0.
        if (size <= 0) {
            return;
        }
        pose.pushPose();
        pose.translate(at.x, at.y, at.z);
        pointAlong(pose, normal);
        // The base disc spins at 2 degrees per time unit. The runes are 18% wider, sit 0.01 higher
        // and spin the other way at 3 degrees per unit.
        disc(pose, buffers, PORTAL, size, time * 2f, 0f, 255);
        disc(pose, buffers, RUNES, size * 1.18f, -time * 3f, 0.010f, 255);
        for (int k = 0; k < 3; k++) {
            // Each ripple repeats every 25 time units (0.04 per unit), and the three are a third
            // of a cycle apart. At time 0, ripple 1 has phase 1/3, radius size × 0.567 and alpha
            // 146.
            float phase = (time * 0.04f + k / 3f) % 1f;
            // Radius grows from 0.25 to 1.2 times size while alpha falls from 220 toward 0. Each
            // ripple sits slightly higher (0.020, 0.022, 0.024), so the flat layers are drawn at
            // separate depths.
            disc(pose, buffers, RIPPLE, size * (0.25f + 0.95f * phase), 0f,
                    0.020f + 0.002f * k, (int) (220 * (1f - phase)));
        }
        pose.popPose();
    }

    private static void disc(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                             float s, float spin, float lift, int alpha) {
        // This is the untinted overload: white lets the texture's own colors show.
        disc(pose, buffers, texture, s, spin, lift, 255, 255, 255, alpha);
    }

    /**
     * A flat full-bright disc in the XZ plane, lifted by {@code lift} and spun by {@code spin} degrees.
     */
    static void disc(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                             float s, float spin, float lift, int r, int g, int b, int alpha) {
        // Its own push and pop keep the lift and spin local to this one disc.
        pose.pushPose();
        pose.translate(0f, lift, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        // The translucent type lets alpha fade the layer, and the light below is fixed at full
        // brightness.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(texture));
        PoseStack.Pose p = pose.last();
        int light = 0xF000F0;

        // The square spans -s to s, so s is its half-width. The whole texture is stretched once
        // across it, with normal +Y.
        vc.addVertex(p, -s, 0, -s).setColor(r, g, b, alpha).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0f, 1f, 0f);
        vc.addVertex(p, -s, 0, s).setColor(r, g, b, alpha).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0f, 1f, 0f);
        vc.addVertex(p, s, 0, s).setColor(r, g, b, alpha).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0f, 1f, 0f);
        vc.addVertex(p, s, 0, -s).setColor(r, g, b, alpha).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0f, 1f, 0f);

        pose.popPose();
    }

    /**
     * GeckoLib renderer for the flying Babylon weapons.
     */
    public static class Weapon extends GeoEntityRenderer<BabylonWeaponProjectile> {
        public Weapon(EntityRendererProvider.Context context) {
            // The model is built inline. Paths come from the projectile's modelName: treasure
            // weapons read from the item folders, others from the entity folders, and every weapon
            // shares one animation file.
            super(context, new GeoModel<BabylonWeaponProjectile>() {
                @Override
                public ResourceLocation getModelResource(BabylonWeaponProjectile weapon) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                            folder(weapon) + weapon.modelName() + ".geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(BabylonWeaponProjectile weapon) {
                    // treasure weapons reuse their item texture
                    return weapon.treasureModel()
                            ? ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                            "textures/item/" + weapon.modelName() + ".png")
                            : entityTexture(weapon.modelName());
                }

                @Override
                public ResourceLocation getAnimationResource(BabylonWeaponProjectile weapon) {
                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                            "animations/entity/babylon_clay_sword.animation.json");
                }
            });
            this.shadowRadius = 0;
        }

        private static String folder(BabylonWeaponProjectile weapon) {
            return weapon.treasureModel() ? "geo/item/" : "geo/entity/";
        }

        private static ResourceLocation entityTexture(String name) {
            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "textures/entity/" + name + ".png");
        }

        @Override
        public void render(BabylonWeaponProjectile weapon, float yaw, float partialTick,
                           PoseStack pose, MultiBufferSource buffers, int light) {
            // grows from 80% to full size over the first ticks of flight
            float flown = weapon.tickCount + partialTick - weapon.launchTick();
            // Over 4 ticks the scale runs from 0.8 to 1.0: 2 ticks in gives a factor of 0.5 and a
            // scale of 0.9.
            float scale = Mth.lerp(Mth.clamp(flown / 4f, 0f, 1f), 0.8f, 1.0f);
            // At near-zero velocity pointAlong does nothing, leaving the model upright.
            pose.pushPose();
            // face along the motion
            pointAlong(pose, weapon.getDeltaMovement());
            pose.scale(scale, scale, scale);
            // golden weapons render full-bright
            super.render(weapon, 0f, partialTick, pose, buffers, weapon.golden() ? 0xF000F0 : light);
            pose.popPose();
        }

        // orientation comes from the velocity in render, not from the entity's yaw
        @Override
        protected void applyRotations(BabylonWeaponProjectile weapon, PoseStack pose, float ageInTicks,
                                      float rotationYaw, float partialTick, float nativeScale) {
        }
    }

    /**
     * Four portals, each firing a silver chain at the target.
     */
    public static class Chain extends EntityRenderer<HeavenChainEntity> {
        public Chain(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(HeavenChainEntity chain, float yaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // With no target there is nothing to aim at, so neither portals nor chains are drawn.
            LivingEntity target = chain.target();
            if (target == null) {
                return;
            }

            float time = chain.tickCount + partialTick;
            // The pose already sits at the entity's interpolated position, so the aim point, at
            // 55% of the target's height, becomes an offset from it.
            Vec3 base = chain.getPosition(partialTick);
            Vec3 to = target.getPosition(partialTick)
                    .add(0, target.getBbHeight() * 0.55, 0)
                    .subtract(base);

            // portals open first, then the chains shoot out
            float open = Math.min(1f, time / 5f);
            // Portals reach full size at time 5. Chains start at time 4 and are fully out at 10,
            // so time 7 gives shot 0.5, and before 4 the negative value makes chain return early.
            double shot = (time - 4f) / 6f;
            for (int i = 0; i < 4; i++) {
                // Anchors are world positions made relative to the entity, and each portal faces
                // the line toward the aim point.
                Vec3 from = chain.anchor(i).subtract(chain.position());
                Vec3 dir = to.subtract(from);

                // Offsetting time by 20 per portal staggers the spins and shifts each portal's
                // ripples by 0.8 of a cycle.
                portal(pose, buffers, from, dir, 0.9f * open, time + i * 20);
                // The chains use the entity's light, while the portals stay full-bright.
                chain(pose, buffers, light, from, to, shot, SILVER_CHAIN);
            }
        }

        @Override
        public boolean shouldRender(HeavenChainEntity entity, Frustum frustum, double x, double y, double z) {
            // the anchors and chains reach far beyond the entity's bounding box
            return true;
        }

        @Override
        public ResourceLocation getTextureLocation(HeavenChainEntity entity) {
            return TextureAtlas.LOCATION_BLOCKS;
        }
    }

    /**
     * The Golden Wall: vertical gold chains hanging from portals along the top, and horizontal chains from
     * portals on both sides.
     */
    public static class Wall extends EntityRenderer<GoldenWallEntity> {
        public static final double SPACING = 1.5;

        public Wall(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void render(GoldenWallEntity wall, float yaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            pose.pushPose();
            // Geometry is laid out in the XY plane at z 0. Walls not along X are turned 90° about
            // Y, so their width runs along Z.
            if (!wall.alongX()) {
                pose.mulPose(Axis.YP.rotationDegrees(90f));
            }

            float time = wall.tickCount + partialTick;
            // Portals finish opening at time 4. Chains start at 3 and are fully out at 13.
            float open = Math.min(1f, time / 4f);
            double shot = (time - 3f) / 10f;

            // The wall is 9 blocks wide (x from -4.5 to 4.5) and 6 high.
            double half = 4.5;
            double top = 6.0;
            int full = 0xF000F0;

            // vertical chains from portals along the top edge
            for (double x = -half + 0.75; x < half; x += 1.5) {
                // Columns sit at x = -3.75, -2.25, -0.75, 0.75, 2.25 and 3.75, each a 6-link chain
                // from a downward-facing portal. 0.75 and 1.5 are exact in binary, so the loop
                // count doesn't drift.
                Vec3 from = new Vec3(x, top, 0);
                Vec3 to = new Vec3(x, 0, 0);
                portal(pose, buffers, from, new Vec3(0, -1, 0), 0.55f * open, time);
                // The chains use full brightness whatever the world light is.
                chain(pose, buffers, full, from, to, shot, GOLD_CHAIN);
            }

            // horizontal chains from portals on both sides, meeting in the middle
            for (double y = 0.75; y < top; y += 1.5) {
                // Rows sit at y = 0.75, 2.25, 3.75 and 5.25. Each side's portal faces inward, and
                // its chain runs 4.5 blocks (5 links of 0.9) to x 0, where the two meet.
                Vec3 left = new Vec3(-half, y, 0);
                Vec3 right = new Vec3(half, y, 0);
                portal(pose, buffers, left, new Vec3(1, 0, 0), 0.55f * open, time);
                portal(pose, buffers, right, new Vec3(-1, 0, 0), 0.55f * open, time);
                chain(pose, buffers, full, left, new Vec3(0, y, 0), shot, GOLD_CHAIN);
                chain(pose, buffers, full, right, new Vec3(0, y, 0), shot, GOLD_CHAIN);
            }

            pose.popPose();
            // This runs after popPose, so the base renderer gets the pose without the wall's turn.
            super.render(wall, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public boolean shouldRender(GoldenWallEntity entity, Frustum frustum, double x, double y, double z) {
            // The wall is drawn only when its bounding box, grown by one block on every side,
            // touches the view frustum.
            return frustum.isVisible(entity.getBoundingBox().inflate(1.0));
        }

        @Override
        public ResourceLocation getTextureLocation(GoldenWallEntity entity) {
            return PORTAL;
        }
    }
}
