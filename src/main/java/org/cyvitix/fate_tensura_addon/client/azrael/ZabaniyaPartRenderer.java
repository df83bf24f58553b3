/*
 * Draws each part by its kind through baked GeckoLib models, which are looked up by id on every
 * frame. If a model is not loaded, that draw is skipped without error. The eye and the arm turn
 * toward the vector returned by aim(), while the pillar's size is driven only by the entity's age.
 * All bones go through GeoBones.draw with a map of per-bone rotations, which is empty except for
 * the closed hand. Every pushPose has a matching popPose on every path that pushes.
 */
package org.cyvitix.fate_tensura_addon.client.azrael;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.melusine.GeoBones;
import org.cyvitix.fate_tensura_addon.entity.azrael.ZabaniyaPartEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.texture.AnimatableTexture;

// Renders the Zabaniya parts: an emissive eye and a segmented arm that both point at
// the part's target, and a flame pillar for any other kind.
public class ZabaniyaPartRenderer extends EntityRenderer<ZabaniyaPartEntity> {
    private static final ResourceLocation EYE_GEO = id("geo/entity/zabaniya_eye.geo.json");
    private static final ResourceLocation EYE_TEX = id("textures/entity/zabaniya_eye.png");
    private static final ResourceLocation ARM_GEO = id("geo/entity/zabaniya_arm.geo.json");
    private static final ResourceLocation ARM_TEX = id("textures/entity/zabaniya_arm.png");
    // the pillar reuses Tensura's flare circle model and texture
    private static final ResourceLocation FLARE_GEO = ResourceLocation
            .fromNamespaceAndPath("tensura", "geo/entity/misc/flare_circle.geo.json");
    private static final ResourceLocation FLARE_TEX = ResourceLocation
            .fromNamespaceAndPath("tensura", "textures/entity/misc/flare_circle.png");
    /**
     * Base eye size before the pulse is applied.
     */
    private static final float EYE_SCALE = 1.6f;

    public ZabaniyaPartRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    // parts are never culled
    @Override
    public boolean shouldRender(ZabaniyaPartEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // The arm stretches from the part toward its target, well outside the part's own box, so
        // culling by that box could hide an arm that is still on screen.
        return true;
    }

    @Override
    public void render(ZabaniyaPartEntity part, float entityYaw, float partial, PoseStack stack,
                       MultiBufferSource buffers, int light) {
        switch (part.kind()) {
            case 0 -> eye(part, partial, stack, buffers);
            case 1 -> arm(part, partial, stack, buffers, light);
            // any other kind is the pillar
            default -> pillar(part, partial, stack, buffers);
        }
    }

    // vector from the part to the middle of its target, or null without a target
    private static Vec3 aim(ZabaniyaPartEntity part, float partial) {
        var target = part.target();
        if (target == null) return null;
        // The target's interpolated position is raised by half its box height and then made
        // relative to the part. For example, a target 1.8 tall at the part's height gives y = 0.9.
        return target.getPosition(partial).add(0.0, target.getBbHeight() * 0.5, 0.0)
                .subtract(part.getPosition(partial));
    }

    private void eye(ZabaniyaPartEntity part, float partial, PoseStack stack, MultiBufferSource buffers) {
        var model = GeckoLibCache.getBakedModels().get(EYE_GEO);
        if (model == null) return;
        var dir = aim(part, partial);
        stack.pushPose();
        // Near-zero vectors are not normalized; the eye then keeps its default orientation.
        if (dir != null && dir.lengthSqr() > 1.0e-4) {
            var unit = dir.normalize();
            // Rotates the model's -Z axis onto the aim direction, so the eye model faces -Z.
            stack.mulPose(new Quaternionf().rotationTo(0.0f, 0.0f, -1.0f,
                    (float) unit.x, (float) unit.y, (float) unit.z));
        }
        // slight pulse; drawn at full brightness
        var throb = 1.0f + Mth.sin((part.tickCount + partial) * 0.4f) * 0.05f;
        var scale = EYE_SCALE * throb;
        stack.scale(scale, scale, scale);
        var consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(EYE_TEX));
        for (var bone : model.topLevelBones()) {
            GeoBones.draw(bone, stack, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, Map.of());
        }
        stack.popPose();
    }

    private static final float ARM_SCALE = 1.5f;

    private void arm(ZabaniyaPartEntity part, float partial, PoseStack stack, MultiBufferSource buffers, int light) {
        var model = GeckoLibCache.getBakedModels().get(ARM_GEO);
        var dir = aim(part, partial);
        // The arm needs a model, a target and a non-zero distance. Since it returns before
        // pushPose, the stack stays balanced.
        if (model == null || dir == null || dir.lengthSqr() < 1.0e-4) return;
        var segment = model.getBone("segment").orElse(null);
        var hand = model.getBone("hand").orElse(null);
        // Both named bones must exist in the arm model, or nothing is drawn.
        if (segment == null || hand == null) return;
        // reach() is a fraction of the distance to the target: a target 6 blocks away at reach 0.5
        // gives 3 blocks.
        var reach = dir.length() * part.reach();
        var unit = dir.normalize();
        stack.pushPose();
        // Unlike the eye, the arm model is built along +Z, which is aligned to the aim direction
        // here.
        stack.mulPose(new Quaternionf().rotationTo(0.0f, 0.0f, 1.0f, (float) unit.x, (float) unit.y, (float) unit.z));
        stack.scale(ARM_SCALE, ARM_SCALE, ARM_SCALE);
        var consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(ARM_TEX));
        // arm length in model units, one segment per unit
        var length = Math.max(0.0, (reach - 1.2) / 1.5);
        // Rounding up means a partial final segment is still drawn, reaching past the hand's
        // position.
        var segments = (int) Math.ceil(length);
        for (var i = 0; i < segments; i++) {
            stack.pushPose();
            // Each segment is one model unit long, placed end to end along the arm.
            stack.translate(0.0f, 0.0f, i);
            // turn each segment a little so the segments don't line up
            stack.mulPose(Axis.ZP.rotationDegrees(i * 37.0f));
            GeoBones.draw(segment, stack, consumer, light, OverlayTexture.NO_OVERLAY, Map.of());
            stack.popPose();
        }
        stack.translate(0.0, 0.0, length);
        // The hand closes only at full reach; until then its bones keep their rest pose.
        var pose = part.reach() >= 1.0f ? GRIP : Map.<String, Vector3f>of();
        GeoBones.draw(hand, stack, consumer, light, OverlayTexture.NO_OVERLAY, pose);
        stack.popPose();
    }

    // fingers and thumb curled closed once the arm has fully reached its target
    private static final Map<String, Vector3f> GRIP;

    static {
        // Built once and shared by every arm draw. Keys are bone names and values are rotations,
        // in the same form the form renderer passes.
        GRIP = new java.util.HashMap<>();
        for (var i = 0; i < 4; i++)
            GRIP.put("finger" + i, new Vector3f(1.1f, 0.0f, 0.0f));
        GRIP.put("thumb", new Vector3f(0.0f, -0.9f, 0.0f));
    }

    // pillar lifetime in ticks; the flare shrinks away over its last 10
    public static final int PILLAR_LIFE = 120;

    private void pillar(ZabaniyaPartEntity part, float partial, PoseStack stack, MultiBufferSource buffers) {
        var model = GeckoLibCache.getBakedModels().get(FLARE_GEO);
        if (model == null) return;
        var t = part.tickCount + partial;
        // rises over the first 8 ticks
        var up = 8.0f;
        // For example, at t = 4 the pillar stands at half height.
        var rise = Math.min(1.0f, t / up);
        // The factor stays at 1 until t = 110, falls linearly to 0 at t = 120, and is clamped at 0
        // after that.
        var fall = Math.min(1.0f, Math.max(0.0f, (PILLAR_LIFE - t) / 10.0f));
        // Advances the flare texture's animation frame by the part's age.
        AnimatableTexture.setAndUpdate(FLARE_TEX, part.tickCount);
        stack.pushPose();
        // slow turn
        stack.mulPose(Axis.YP.rotationDegrees(t * 6.0f));
        // the flame flickers in width
        var wobble = 1.0f + Mth.sin(t * 0.5f) * 0.04f;
        // Height scales with rise and fall while width scales with fall and wobble, so the pillar
        // grows upward from nothing and shrinks in every direction as it ends.
        stack.scale(1.4f * fall * wobble, 2.4f * rise * fall, 1.4f * fall * wobble);
        var consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(FLARE_TEX));
        // A bone missing from the model is skipped rather than failing the draw.
        for (var name : new String[]{"big_fire", "small_fire"}) {
            model.getBone(name).ifPresent(bone -> GeoBones.draw(bone, stack, consumer,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, Map.of()));
        }
        stack.pushPose();
        // a second, counter-rotating small flame
        stack.mulPose(Axis.YP.rotationDegrees(45.0f - t * 12.0f));
        stack.scale(1.25f, 0.85f, 1.25f);
        model.getBone("small_fire").ifPresent(bone -> GeoBones.draw(bone, stack, consumer,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, Map.of()));
        stack.popPose();
        // Closes the outer push made before the slow turn.
        stack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(ZabaniyaPartEntity entity) {
        // Returns the eye texture whatever the kind; each draw path picks its own texture through
        // getBuffer.
        return EYE_TEX;
    }
}
