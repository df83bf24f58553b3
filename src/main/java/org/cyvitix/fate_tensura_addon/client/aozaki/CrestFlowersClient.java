package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.cyvitix.fate_tensura_addon.network.CrestFlowersPayload;
import org.joml.Vector3f;

/**
 * Crest flowers drawn on a wearer's back: a fan of stems tipped with flowers
 * that unfolds when the crests are put on and folds away when they are removed.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class CrestFlowersClient {

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/aozaki/" + name + ".png");
    }

    /** The flower textures. */
    private static final ResourceLocation[] FLOWERS = {tex("crest_flower_0"), tex("crest_flower_1"), tex("crest_flower_2")};

    private static final ResourceLocation STEM = tex("crest_stem");

    /** Ticks a wear change takes to run. */
    private static final int UNFOLD_TICKS = 16;

    /** Who wears how many (on false = being put away) and since when. */
    private record Worn(int crests, long since, boolean on) {
    }

    /**
     * Keyed by entity id. An entry leaves once a folding fan has been rendered to the end, when
     * its entity leaves the client level, or when the player logs out.
     */
    private static final Map<Integer, Worn> WORN = new HashMap<>();

    private CrestFlowersClient() {
    }

    public static void accept(CrestFlowersPayload payload) {
        // Times are in game ticks. With no level, the start falls back to 0.
        long now = Minecraft.getInstance().level == null
                ? 0 : Minecraft.getInstance().level.getGameTime();
        Worn old = WORN.get(payload.entity());
        if (payload.crests() > 0) {
            // An already open bundle keeps its start; anything else unfolds anew.
            WORN.put(payload.entity(), new Worn(payload.crests(), old != null && old.on() ? old.since() : now, true));
        } else if (old != null && old.on()) {
            // The old count is kept so the fan folds away with the same branches it opened with.
            WORN.put(payload.entity(), new Worn(old.crests(), now, false));
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            WORN.remove(event.getEntity().getId());
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        WORN.clear();
    }

    /**
     * One branch of the fan. The layout comes from a fixed seed, so every worn
     * bundle is the same bundle.
     */
    private record Branch(Vector3f tip, float size, float spin, int texture, float phase) {
    }

    /**
     * The branch count grows with the crests, capped at sixteen.
     */
    private static Branch[] branches(int crests) {
        // One crest gives 7 branches and four give 16. Five or more would give 19 or more, so they
        // stay at 16.
        int n = Math.min(16, 4 + 3 * crests);
        // The same seed gives the same layout on every call. The stem pass and the flower pass
        // each call this, and they rely on getting identical branches. Changing the order of the
        // draws reshapes every fan.
        RandomSource rng = RandomSource.create(1234L);
        Branch[] out = new Branch[n];
        for (int i = 0; i < n; i++) {
            // around the top hemisphere, outward enough to read as a fan
            float fan = (i + 0.5f) / n * 200f - 100f + (rng.nextFloat() - 0.5f) * 18f;
            // Branches are 0.9 to 1.7 long, plus up to 0.4 more toward the outer edges.
            float length = 0.9f + rng.nextFloat() * 0.8f + (Math.abs(fan) / 100f) * 0.4f;
            float rad = fan * Mth.DEG_TO_RAD;
            Vector3f tip = new Vector3f(
                    Mth.sin(rad) * length,
                    Mth.cos(rad) * length * 0.85f + 0.15f,
                    0.35f + rng.nextFloat() * 0.45f);
            out[i] = new Branch(tip, 0.55f + rng.nextFloat() * 0.45f,
                    rng.nextFloat() * 360f, rng.nextInt(FLOWERS.length), rng.nextFloat() * 6.2831855f);
        }
        return out;
    }

    @SubscribeEvent
    public static void onRender(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        Worn worn = WORN.get(entity.getId());
        if (worn == null || entity.isInvisible() || Minecraft.getInstance().level == null) {
            return;
        }
        float partial = event.getPartialTick();
        long now = Minecraft.getInstance().level.getGameTime();
        // Progress over 16 ticks, smoothed by the partial tick. Eight ticks in gives t = 0.5, so
        // open = 0.75 whether opening or closing.
        float t = Mth.clamp((now - worn.since() + partial) / UNFOLD_TICKS, 0f, 1f);
        // ease out when opening, ease in when closing
        float open = worn.on() ? 1f - (1f - t) * (1f - t) : 1f - t * t;
        // A finished fold is dropped before anything is drawn.
        if (!worn.on() && t >= 1f) {
            WORN.remove(entity.getId());
            return;
        }
        // A fan this small is not worth drawing.
        if (open <= 0.01f) {
            return;
        }
        float time = entity.tickCount + partial;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // follow the wearer's body facing
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partial, entity.yBodyRotO, entity.yBodyRot)));
        // up to the shoulders, slightly behind the wearer, turned to face backwards
        float back = entity.getBbHeight() * (entity.getPose() == Pose.CROUCHING ? 0.62f : 0.72f);
        pose.translate(0f, back, -0.2f);
        pose.mulPose(Axis.YP.rotationDegrees(180f));

        // The stem buffer is fetched once. Each flower fetches its own, since it uses one of three
        // textures.
        VertexConsumer stems = event.getMultiBufferSource()
                .getBuffer(RenderType.entityTranslucentEmissive(STEM));
        for (Branch b : branches(worn.crests())) {
            float sway = Mth.sin(time * 0.05f + b.phase()) * 0.06f;
            // The sway is added before scaling by open, so a folded fan collapses to the shoulder
            // point.
            Vector3f tip = new Vector3f(b.tip()).add(sway, Mth.cos(time * 0.04f + b.phase()) * 0.04f, 0f).mul(open);
            stem(stems, pose.last(), tip, 0.035f * open);
        }
        for (Branch b : branches(worn.crests())) {
            float sway = Mth.sin(time * 0.05f + b.phase()) * 0.06f;
            Vector3f tip = new Vector3f(b.tip()).add(sway, Mth.cos(time * 0.04f + b.phase()) * 0.04f, 0f).mul(open);
            pose.pushPose();
            pose.translate(tip.x, tip.y, tip.z);
            pose.mulPose(Axis.XP.rotationDegrees(-15f + Mth.sin(time * 0.03f + b.phase()) * 6f));
            pose.mulPose(Axis.ZP.rotationDegrees(b.spin() + time * 0.4f));
            float s = b.size() * open;
            quad(event.getMultiBufferSource().getBuffer(RenderType.entityTranslucentEmissive(FLOWERS[b.texture()])),
                    pose.last(), s, -1);
            pose.popPose();
        }
        pose.popPose();
    }

    /** A ribbon quad from the origin to the branch tip. */
    private static void stem(VertexConsumer c, PoseStack.Pose pose, Vector3f tip, float w) {
        // The side vector lies in the plane of the fan. A tip straight along Z has no such
        // perpendicular, so X is used instead.
        Vector3f side = new Vector3f(tip.y, -tip.x, 0f); // perpendicular in the face plane
        if (side.lengthSquared() < 1.0e-6f) {
            side.set(1f, 0f, 0f);
        }
        side.normalize().mul(w);
        vertex(c, pose, -side.x, -side.y, 0f, 0f, 1f);
        vertex(c, pose, side.x, side.y, 0f, 1f, 1f);
        // The tip end is half as wide as the base, which makes the stem taper.
        vertex(c, pose, tip.x + side.x * 0.5f, tip.y + side.y * 0.5f, tip.z, 1f, 0f);
        vertex(c, pose, tip.x - side.x * 0.5f, tip.y - side.y * 0.5f, tip.z, 0f, 0f);
    }

    private static void quad(VertexConsumer c, PoseStack.Pose pose, float half, int colour) {
        vertex(c, pose, -half, -half, 0f, 0f, 1f);
        vertex(c, pose, half, -half, 0f, 1f, 1f);
        vertex(c, pose, half, half, 0f, 1f, 0f);
        vertex(c, pose, -half, half, 0f, 0f, 0f);
    }

    private static void vertex(VertexConsumer c, PoseStack.Pose pose, float x, float y, float z, float u, float v) {
        c.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0) // full-bright
                .setNormal(pose, 0f, 0f, 1f);
    }
}
