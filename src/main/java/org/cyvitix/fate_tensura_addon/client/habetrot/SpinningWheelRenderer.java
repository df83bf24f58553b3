/*
 * Draws the spinning wheel entity from a GeckoLib baked model, facing along its interpolated body
 * yaw at a fixed scale. Each frame it fills a name-to-rotation map with the interpolated spin for
 * the three wheel bones, at fixed ratios. It then passes the map to GeoBones, which draws the bone
 * tree with those rotations. When the model is missing or the entity is invisible, only the base
 * renderer's work is done.
 */
package org.cyvitix.fate_tensura_addon.client.habetrot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.client.melusine.GeoBones;
import org.cyvitix.fate_tensura_addon.entity.habetrot.SpinningWheelEntity;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Draws the spinning wheel, turning its wheel bones by the entity's interpolated spin.
 */
public class SpinningWheelRenderer extends EntityRenderer<SpinningWheelEntity> {
    private static final ResourceLocation GEO =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/spinning_wheel.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/spinning_wheel.png");
    /** Scale the model is drawn at. */
    public static final float SCALE = 0.6f;
    /** Per-bone rotations, reused each frame. */
    private final Map<String, Vector3f> rot = new HashMap<>();

    public SpinningWheelRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.7f;
    }

    @Override
    public void render(SpinningWheelEntity e, float ignored, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(GEO);
        if (model != null && !e.isInvisible()) {
            // Interpolating between the previous and current spin keeps the motion smooth between
            // ticks; the sign is flipped before use.
            float spin = -Mth.lerp(partialTick, e.spinO, e.spin);
            // Face along the body yaw.
            float yaw = Mth.rotLerp(partialTick, e.yBodyRotO, e.yBodyRot);
            // Each wheel turns at its own rate; the small one fastest.
            rot.put("wheel_l", new Vector3f(spin, 0, 0));
            // Example: a spin of 10 turns the right wheel by 11.5 and the small wheel by about
            // 27.8, which is 12.5 / 4.5 times the left wheel.
            rot.put("wheel_r", new Vector3f(spin * 1.15f, 0, 0));
            rot.put("wheel_s", new Vector3f(spin * 12.5f / 4.5f, 0, 0));
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));
            pose.scale(SCALE, SCALE, SCALE);
            VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
            // Passing 0 gives no white flash, while the hurt tint still follows the entity's
            // state.
            int overlay = LivingEntityRenderer.getOverlayCoords(e, 0);
            for (GeoBone b : model.topLevelBones()) GeoBones.draw(b, pose, buffer, light, overlay, rot);
            pose.popPose();
        }
        // Called outside the visibility check, so the base renderer still runs for invisible
        // entities and for models that are not loaded.
        super.render(e, ignored, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SpinningWheelEntity e) {
        return TEXTURE;
    }
}
