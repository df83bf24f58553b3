/*
 * Draws the black barrel entity in two phases, chosen by its age in ticks plus the partial tick.
 * Before tick 60 only a small spinning wheel model is drawn, rising in place. After that the
 * barrel model turns from upside down to upright, opens by stretching its upper and lower bones
 * along Z, and tilts by the entity's pitch in proportion to how open it is. It then closes again.
 * Both models come from the GeckoLib baked-model cache and are drawn bone by bone through
 * GeoBones.
 */
package org.cyvitix.fate_tensura_addon.client.habetrot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.client.melusine.GeoBones;
import org.cyvitix.fate_tensura_addon.entity.habetrot.BlackBarrelEntity;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Shows a rising spinning wheel for the first 60 ticks, then the black barrel, which turns upright,
 *  stretches out and is pitched along the entity's rotation. */
public class BlackBarrelRenderer extends EntityRenderer<BlackBarrelEntity> {
    private static final ResourceLocation GEO =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/black_barrel.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/black_barrel.png");
    private static final ResourceLocation WHEEL_GEO =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/entity/spinning_wheel.geo.json");
    private static final ResourceLocation WHEEL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/spinning_wheel.png");
    /**
     * Empty override map, so no bone gets an extra rotation.
     */
    private static final Map<String, Vector3f> NONE = Map.of();

    public BlackBarrelRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 1.2f;
    }

    /**
     * Smoothstep on a clamped input: 0 at or below 0 and 1 at or above 1. For example 0.5 maps to
     * 0.5 and 0.25 maps to 0.15625.
     */
    private static float ease(float t) { t = Mth.clamp(t, 0f, 1f); return t * t * (3f - 2f * t); }

    @Override
    public void render(BlackBarrelEntity barrel, float ignored, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        float age = barrel.tickCount + partialTick;
        float yaw = Mth.rotLerp(partialTick, barrel.yRotO, barrel.getYRot());

        pose.pushPose();
        // Applied before either phase so both models face along the interpolated yaw. The matching
        // popPose runs on every return path.
        pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));

        if (age < 60f) {
            // The spinning wheel rises over the first 30 ticks
            BakedGeoModel wheel = GeckoLibCache.getBakedModels().get(WHEEL_GEO);
            if (wheel != null) {
                float s = 0.6f;
                // Rises 0.4 units by tick 30 and then holds; at tick 15 the lift is 0.2.
                pose.translate(0, (float) Math.min(1.0, age / 30f) * 0.4f, 0);
                pose.scale(s, s, s);
                VertexConsumer wc = buffers.getBuffer(RenderType.entityCutoutNoCull(WHEEL_TEXTURE));
                for (GeoBone b : wheel.topLevelBones()) GeoBones.draw(b, pose, wc, light, OverlayTexture.NO_OVERLAY, NONE);
            }
            // Returning here skips super.render for the whole wheel phase.
            pose.popPose();
            return;
        }

        BakedGeoModel model = GeckoLibCache.getBakedModels().get(GEO);
        // If the barrel model is not loaded yet, the pose is still popped so the stack stays
        // balanced.
        if (model == null) { pose.popPose(); return; }

        // Opens between ticks 100 and 125, closes again from tick 285.
        float intensity = ease((age - 100f) / 25f) * (1f - ease((age - 285f) / 18f));
        // Example: at tick 112.5 intensity is 0.5, so outward is 0.64. Before tick 100 and from
        // tick 303 intensity is 0, and the parts sit at 0.28 of their length.
        float outward = 0.28f + 0.72f * intensity;   // length of the upper and lower parts
        // Upside down at first, turning upright between ticks 70 and 100; pitched as far as it is open.
        float stand = (1f - ease((age - 70f) / 30f)) * 180f;
        // Multiplying by intensity means the pitch has no effect while the barrel is closed and
        // full effect only when it is fully open. The value is in radians because Axis.XP.rotation
        // takes radians.
        float dive = -Mth.lerp(partialTick, barrel.xRotO, barrel.getXRot()) * Mth.DEG_TO_RAD * intensity;
        pose.scale(1.25f, 1.25f, 1.25f);
        float pivotY = 1.375f;
        pose.translate(0, pivotY, 0);
        // Example: stand is 180 degrees until tick 70, 90 at tick 85 and 0 from tick 100. Both
        // rotations turn about a point 1.375 units up in the already scaled space, by translating
        // there and back.
        pose.mulPose(Axis.ZP.rotationDegrees(stand));
        pose.mulPose(Axis.XP.rotation(dive));
        pose.translate(0, -pivotY, 0);

        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // Packed maximum block and sky light, used to make the upper part glow.
        int full = 0xF000F0;
        for (GeoBone root : model.topLevelBones()) {
            // Only the children of each top-level bone are drawn, each under its own pushed pose
            // so the stretch does not leak to siblings.
            for (GeoBone bone : root.getChildBones()) {
                pose.pushPose();
                String name = bone.getName();
                float px = bone.getPivotX() / 16f, py = bone.getPivotY() / 16f, pz = bone.getPivotZ() / 16f;
                pose.translate(px, py, pz);
                // Scaling between the two translations stretches the part about its own pivot. The
                // pivot is given in pixels and divided by 16 to get blocks.
                if (name.equals("upper") || name.equals("lower")) pose.scale(1f, 1f, outward);
                pose.translate(-px, -py, -pz);
                // The upper part is full-bright only strictly between ticks 148 and 218; every
                // other bone, and the upper part at other times, uses the world light.
                GeoBones.draw(bone, pose, buffer,
                        name.equals("upper") && age > 148f && age < 218f ? full : light,
                        OverlayTexture.NO_OVERLAY, NONE);
                pose.popPose();
            }
        }

        pose.popPose();
        // Runs after the pose is popped, so it sees the unrotated stack.
        super.render(barrel, ignored, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(BlackBarrelEntity entity) { return TEXTURE; }
}
