package org.cyvitix.fate_tensura_addon.client.altriacaster;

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
import org.cyvitix.fate_tensura_addon.entity.altriacaster.FairyKnightEntity;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Renders {@link FairyKnightEntity} from its baked GeckoLib model.
 *
 * <p>Motion is a short keyframed table per action, blended with a smooth step
 * and applied as bone rotations; walking legs and wingbeats are layered on top.
 */
public class FairyKnightRenderer extends EntityRenderer<FairyKnightEntity> {
    private static final ResourceLocation GEO = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "geo/entity/fairy_knight.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/entity/fairy_knight.png");

    /** Indices of the channels inside every pose array. */
    private static final int
            BODY_X = 0, BODY_Y = 1,
            ARM_R_X = 2, ARM_R_Y = 3, ARM_R_Z = 4, SWORD_X = 5, ARM_L_X = 6, ARM_L_Y = 7, ARM_L_Z = 8, WINGS = 9, STANCE = 10, HEAD_X = 11, SINK = 12,
            N = 13;

    // A copy of BASE with the channels given as index/value pairs overridden.
    private static float[] pose(float... kv) {
        float[] p = BASE.clone();
        // Channel indices arrive as floats and must lie in 0..N-1. An unpaired trailing value is
        // ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) p[(int) kv[i]] = kv[i + 1];
        return p;
    }

    /**
     * Static blocks run in source order, so this one must stay above the MOVES block: pose()
     * clones BASE and would fail on a null BASE.
     */
    private static final float[] BASE; // rest pose
    static {
        BASE = new float[] { 0.05f, 0,   0.35f, 0.00f,  0.12f, -0.60f,     0.60f, -0.50f, -0.10f,       0.45f, 0,0, 0 };
    }

    /** Per-action timelines, {@code {tick, pose, tick, pose, ...}}; every
     * pose carries every channel. */
    private static final Object[][] MOVES = new Object[9][];
    static {
        float[] aUp   = pose(2, 2.8f,  5, 0.20f,  6,  0.9f,  7, -0.7f,  0, -0.15f, 9,  0.7f);
        float[] aDown = pose(2, 0.25f, 5, 0.00f,  0, 0.35f, 12,  1.5f, 10, 0.40f);
        float[] bWind = pose(1,-0.9f,  2,  1.3f,  3,  0.6f,  4,  0.3f,  5, -1.3f, 12, 0.5f, 10, 0.30f);
        float[] bSweep= pose(1, 1.0f,  2,  1.3f,  3, -0.6f,  4,  0.3f,  5, -1.3f, 12, 0.5f, 10, 0.30f);
        float[] cWind = pose(1,-0.4f,  2,  0.9f,  3,  0.3f,  5, -0.9f,  0, -0.05f, 10, 0.5f);
        float[] cThrust=pose(1, 0.15f, 2,  1.55f, 5, -1.55f, 0,  0.25f, 10, 0.70f, 12, 1.0f);
        // Ticks must ascend and stay int literals, because sample() unboxes them with an (int)
        // cast. The same pose on two neighbouring keys, such as aDown at 11 and 13, holds it
        // still. MOVES[0] stays null, so action 0 samples as BASE.
        MOVES[1] = new Object[] { 0, BASE,
                7, aUp, 11, aDown, 13, aDown,
                18, bWind, 22, bSweep, 24, bSweep,
                29, cWind, 32, cThrust, 35, cThrust, 40, BASE };
        float[] dWind = pose(12,2.5f,  0, 0.5f,  9, 1.1f,  2, 0.4f,  5,-0.9f,  10, 0.6f);
        float[] dGo   = pose(12,1.0f,  0, 0.7f,  9, 1.3f,  2, 1.0f,  5,-1.0f,  10, 0.8f, 6, 0.3f);
        MOVES[2] = new Object[] { 0, BASE, 10, dWind, 12, dGo, 24, dGo, 34, BASE };
        float[] raise =pose(2, 3.0f,   5, 0.30f,  9, 0.9f,  0,-0.2f,  11,-0.3f);
        float[] aim   =pose(2, 1.6f,   5, -1.6f,  9, 0.7f);
        MOVES[3] = new Object[] { 0, BASE, 14, raise, 32, raise, 36, aim, 44, aim, 50, BASE };
        float[] bashWind=pose(6, 0.9f, 7,-1.0f, 1, 0.5f, 12, 1.0f);
        float[] bashHit =pose(6, 1.4f, 7,-0.6f, 1,-0.3f,  0, 0.3f, 10, 0.6f);
        MOVES[4] = new Object[] { 0, BASE, 6, bashWind, 10, bashHit, 14, bashHit, 22, BASE };
        float[] flare =pose(9, 0.05f, 2, 0.2f,  6, 0.2f,  4, 0.7f,  8,-0.7f, 11,-0.5f,  0,-0.25f, 5,-0.2f);
        MOVES[5] = new Object[] { 0, BASE, 12, flare, 40, flare, 50, BASE };
        float[] up    =pose(2, 3.1f,   5,-0.05f, 11,-0.6f,  9, 0.8f,  0,-0.2f);
        MOVES[6] = new Object[] { 0, BASE, 12, up, 36, up, 46, BASE };
        float[] kneel = pose(12,7.0f,  10, 1.0f, 0, 0.3f, 11, 0.5f, 2, 0.6f, 5,-2.1f, 6, 0.3f, 7,-0.2f, 9, 1.2f);
        // The last key is held, so the kneel stays from tick 20 onward.
        MOVES[7] = new Object[] { 0, BASE, 20, kneel, 100, kneel };
        float[] arms  =pose(4, 0.5f,   8,-0.5f,  2, 0.2f,  6, 0.2f,  9, 0.15f, 5,-0.3f);
        // This timeline starts already in the arms pose instead of blending in from BASE.
        MOVES[8] = new Object[] { 0, arms, 26, arms, 34, BASE, 40, BASE };
    }
    
    /** Uniform model scale. */
    private static final float SCALE = 1.25f;

    /** Bone rotations, reused on every render call. */
    private final Map<String, Vector3f> rot = new HashMap<>();

    public FairyKnightRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.7f;
    }

    /** The timeline sample for {@code action} at time {@code t}: smooth-step
     * blended between bracketing keys, the first or last key held outside the
     * timeline, and BASE for actions without one. */
    private static float[] sample(int action, float t) {
        Object[] keys = action > 0 && action < MOVES.length ? MOVES[action] : null;
        // BASE and the key poses are returned as shared arrays, so callers must clone before
        // writing.
        if (keys == null) return BASE;
        int last = keys.length - 2;
        if (t <= (int) keys[0]) return (float[]) keys[1];
        if (t >= (int) keys[last]) return (float[]) keys[last + 1];
        for (int i = 0; i < last; i += 2) {
            int t0 = (int) keys[i], t1 = (int) keys[i + 2];
            if (t < t0 || t > t1) continue;
            // Equal ticks would divide by zero, so the later pose is taken outright. For t=9
            // between keys 7 and 11, f is 0.5 and stays 0.5 after smoothing. For t=8, f is 0.25
            // and becomes 0.156.
            float f = t1 == t0 ? 1 : (t - t0) / (float) (t1 - t0);
            f = f * f * (3 - 2 * f); // smooth step
            float[] a = (float[]) keys[i + 1], b = (float[]) keys[i + 3];
            float[] out = new float[N];
            for (int c = 0; c < N; c++) out[c] = Mth.lerp(f, a[c], b[c]);
            return out;
        }
        return BASE;
    }

    @Override
    public void render(FairyKnightEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(GEO);
        // Until the model is baked nothing is drawn, including what super.render adds.
        if (model == null) return;

        int action = entity.action();
        float t = entity.tickCount + partialTick;
        // Timelines count from entity.clientStart, not from the entity's age.
        float age = t - entity.clientStart;
        float[] p = sample(action, age).clone(); // clone: the flight bob patches it

        // Walk cycle, only while idle on the ground.
        float swing = entity.walkAnimation.position(partialTick);
        float amount = action == 0 ? Math.min(1f, entity.walkAnimation.speed(partialTick)) : 0f;
        // The swing reaches 0.7 rad at full speed. It is zero while flying or during any action.
        float walk = entity.flying() ? 0f : Mth.sin(swing * 0.6662f) * 0.7f * amount;
        // Idle flight: a slow bob of the leg stance.
        if (entity.flying() && action == 0) p[STANCE] = 0.25f + Mth.sin(t * 0.1f) * 0.08f;

        // Fast wingbeat while flying or in energetic actions, gentle otherwise.
        boolean fast = entity.flying() || action == 2 || action == 8 || action == 5;
        // The fast beat has a period of about 7 ticks (2π/0.9). The gentle one takes about 52
        // ticks (2π/0.12).
        float beat = fast ? Mth.sin(t * 0.9f) * 0.35f
                   : Mth.sin(t * 0.12f) * 0.10f;

        // Map the logical channels onto real bones.
        rot.clear();
        rot.put("body", new Vector3f(p[BODY_X], p[BODY_Y], 0));
        rot.put("head", new Vector3f(p[HEAD_X], 0, 0));
        // The arms counter-swing at 0.3 of the leg swing, with opposite signs.
        rot.put("arm_r", new Vector3f(p[ARM_R_X] - walk * 0.3f, p[ARM_R_Y], p[ARM_R_Z]));
        rot.put("arm_l", new Vector3f(p[ARM_L_X] + walk * 0.3f, p[ARM_L_Y], p[ARM_L_Z]));
        rot.put("sword", new Vector3f(p[SWORD_X], 0, 0));
        rot.put("leg_r", new Vector3f( p[STANCE] + walk, 0, 0));
        // The left leg is negated and scaled so the legs split: STANCE 0.4 gives 0.4 right and
        // -0.32 left. walk also enters with the opposite sign, so the legs alternate.
        rot.put("leg_l", new Vector3f(-p[STANCE] * 0.8f - walk, 0, 0));
        rot.put("wing_r", new Vector3f(0, -(p[WINGS] + beat), 0));
        rot.put("wing_l", new Vector3f(0, p[WINGS] + beat, 0));

        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
        pose.scale(SCALE, SCALE, SCALE);
        // Lower the whole model by the sink channel, in model units.
        pose.translate(0.0f, -p[SINK] / 16.0f, 0.0f);

        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0.0f);
        for (GeoBone root : model.topLevelBones()) {
            GeoBones.draw(root, pose, buffer, packedLight, overlay, rot);
        }
        // Popped before super.render, so the scale and sink do not affect what it draws.
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(FairyKnightEntity entity) {
        return TEXTURE;
    }
}
