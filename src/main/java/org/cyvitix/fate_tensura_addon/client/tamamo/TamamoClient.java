/*
 * Draws two client-side effects from server-synced data and forgets both on logout. Talisman rank
 * lists arrive through accept and are kept per entity id in STUCK. After entities are drawn, each
 * listed living entity gets small talisman items pinned around its body, placed by a seeded random
 * so they stay put from frame to frame. After translucent blocks, each territory area in
 * TerritoryShelter.client for the current dimension is drawn as flat glowing rings plus a
 * translucent hemisphere built from quads. Both passes cull by camera distance and flush their
 * buffers before returning.
 */
package org.cyvitix.fate_tensura_addon.client.tamamo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.item.tamamo.TalismanRanks;
import org.cyvitix.fate_tensura_addon.magus.curse.TerritoryShelter;
import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;
import org.joml.Matrix4f;

/** Client-side render hooks: talismans stuck in entities, territory domes,
 *  and clearing our state on logout. */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class TamamoClient {

    /** Talisman ranks stuck in each entity, keyed by entity id (from TamamoPayloads.Stuck). */
    private static final Map<Integer, List<Integer>> STUCK = new ConcurrentHashMap<>();

    private TamamoClient() {}

    /**
     * An empty rank list means the entity carries no talismans, so its entry is dropped rather
     * than stored, which keeps the STUCK.isEmpty() early exit in the render pass meaningful.
     */
    public static void accept(TamamoPayloads.Stuck p) {
        if (p.ranks().isEmpty()) STUCK.remove(p.entityId());
        else STUCK.put(p.entityId(), p.ranks());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Talismans are drawn once entities are in place, and domes after translucent blocks;
        // every other stage is ignored.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) talismans(event);
        else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) territories(event);
    }

    private static void talismans(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || STUCK.isEmpty()) return;
        // The fraction of a tick since the last game tick, used to interpolate position and body
        // yaw so the talismans follow a moving entity smoothly.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // Entries for entities no longer in the client level are pruned here, since otherwise only
        // an empty payload or logout removes them.
        STUCK.keySet().removeIf(id -> mc.level.getEntity(id) == null);
        for (Map.Entry<Integer, List<Integer>> e : STUCK.entrySet()) {
            Entity raw = mc.level.getEntity(e.getKey());
            if (!(raw instanceof LivingEntity le) || le.isInvisible()) continue;
            // Skips the local player's own body in first person, where talismans would float in
            // front of the camera.
            if (le == mc.player && mc.options.getCameraType().isFirstPerson()) continue;
            Vec3 pos = le.getPosition(pt);
            // Culls beyond 64 blocks, compared squared (4096) to avoid a square root.
            if (pos.distanceToSqr(cam) > 64.0 * 64.0) continue;

            // Light is sampled at the block at mid-height of the bounding box, so talismans are
            // lit like the body.
            int light = LevelRenderer.getLightColor(mc.level,
                    BlockPos.containing(pos.add(0, le.getBbHeight() * 0.5, 0)));
            float bodyYaw = Mth.rotLerp(pt, le.yBodyRotO, le.yBodyRot);
            float hw = le.getBbWidth() * 0.5f;
            float h = le.getBbHeight();
            List<Integer> ranks = e.getValue();
            for (int i = 0; i < ranks.size(); i++) {
                // The seed depends only on entity id and talisman index, so each talisman keeps
                // its side, offset and tilt every frame; e.g. entity 5, index 1 gives 5*31 + 7919
                // = 8074. The draws must stay in this order (side, along, up, tilt) or every
                // placement shifts.
                RandomSource r = RandomSource.create(le.getId() * 31L + i * 7919L);
                int side = r.nextInt(5);
                // along spans ±0.6 of the half width and up spans 35% to 80% of the height.
                float along = (r.nextFloat() - 0.5f) * hw * 1.2f;
                float up = h * (0.35f + r.nextFloat() * 0.45f);

                pose.pushPose();
                pose.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
                // After the camera-relative move, the local axes turn with the interpolated body
                // yaw, so the sides below follow the body.
                pose.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));

                // Each face sits 0.02 beyond the bounding box half width, just outside the box
                // surface; values 0 and 1 both pick the front, so it gets 2 of the 5 values.
                switch (side) {
                    case 0 -> { // +Z - FACE (item's front faces it)
                        pose.translate(along, up, -hw - 0.02f);
                    }
                    case 1 -> { // also the face, so the front gets picked twice as often
                        pose.translate(along, up, -hw - 0.02f);
                    }
                    case 2 -> { // -Z - BACK, nose (+Z of FIXED transform) aimed inward
                        pose.translate(along, up, hw + 0.02f);
                        pose.mulPose(Axis.YP.rotationDegrees(180f));
                    }
                    case 3 -> { // -X - left flank
                        pose.translate(-hw - 0.02f, up, along);
                        pose.mulPose(Axis.YP.rotationDegrees(-90f));
                    }
                    default -> { // +X - right flank
                        pose.translate(hw + 0.02f, up, along);
                        pose.mulPose(Axis.YP.rotationDegrees(90f));
                    }
                }
                // lopsided tilt -- stuck talismans never hang flush
                pose.mulPose(Axis.ZP.rotationDegrees((r.nextFloat() - 0.5f) * 50f));
                // The tilt above spans ±25 degrees; the item is then drawn at 40% size.
                float s = 0.4f; //大小
                pose.scale(s, s, s);
                // FIXED display context with the entity id as the model seed; the talisman item
                // comes from the rank value.
                mc.getItemRenderer().renderStatic(new ItemStack(TalismanRanks.talisman(ranks.get(i))),
                        ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                        pose, buffers, mc.level, le.getId());
                // Popping per talisman makes each one start again from the camera-space pose.
                pose.popPose();
            }
        }
        // Flushes everything this pass queued into the shared buffer source.
        buffers.endBatch();
    }

    /**
     * The dome is cut into 48 slices around and 12 bands from floor to top, each 7.5 degrees wide
     * (360/48 and 90/12).
     */
    private static final int SLICES = 48, STACKS = 12;

    private static void territories(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        List<TamamoPayloads.Area> areas = TerritoryShelter.client;
        if (mc.level == null || areas.isEmpty()) return;
        // Areas carry their dimension as a string, so the level's dimension id is compared in the
        // same form.
        String dim = mc.level.dimension().location().toString();
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Translating by minus the camera once lets every vertex below be given in world
        // coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderType.debugQuads());
        // Time in seconds: game ticks plus partial tick, divided by 20, drives the pulsing.
        float t = (mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20f;

        for (TamamoPayloads.Area a : areas) {
            if (!a.dimension().equals(dim)) continue;
            // Centres on the middle of the block, lifted 0.02 above its floor.
            double ox = a.centre().getX() + 0.5, oy = a.centre().getY() + 0.02, oz = a.centre().getZ() + 0.5;
            if (cam.distanceToSqr(ox, oy, oz) > 128.0 * 128.0) continue;
            // E.g. radius 5 gives r = 5.5, a rim from 5.32 to 5.62 and an inner ring from 4.85 to
            // 5.0.
            float r = a.radius() + 0.5f;

            // the rim, foxfire-bright, plus an inner floor ring
            ring(vc, m, ox, oy, oz, r - 0.18f, r + 0.12f, 0.95f, 0.45f, 0.2f, 0.65f + 0.15f * Mth.sin(t * 2f));
            // The rim's alpha pulses between 0.5 and 0.8; this inner ring has a fixed alpha and
            // sits 0.005 higher than the rim.
            ring(vc, m, ox, oy + 0.005, oz, r - 0.65f, r - 0.5f, 1f, 0.8f, 0.35f, 0.5f);

            // dome surface: latitude bands from the floor (0) up to the top (90)
            for (int s = 0; s < STACKS; s++) {
                float p0 = Mth.HALF_PI * s / STACKS, p1 = Mth.HALF_PI * (s + 1) / STACKS;
                // Each higher band lags by 0.7 radians, so the brightness wave climbs the dome
                // over time.
                float shimmer = 0.5f + 0.5f * Mth.sin(t * 1.5f - s * 0.7f);
                for (int k = 0; k < SLICES; k++) {
                    float q0 = (float) (Math.PI * 2) * k / SLICES, q1 = (float) (Math.PI * 2) * (k + 1) / SLICES;
					//穹顶看起来都没有啥高光 写磨砂了得
                    float fill = 0.05f + 0.05f * shimmer + (s == 0 ? 0.12f : 0f);
                    // Fill alpha ranges 0.05 to 0.10, and the floor band adds 0.12. The four calls
                    // emit one quad's corners in order around it: bottom-left, top-left,
                    // top-right, bottom-right.
                    dome(vc, m, ox, oy, oz, r, p0, q0, fill);
                    dome(vc, m, ox, oy, oz, r, p1, q0, fill);
                    dome(vc, m, ox, oy, oz, r, p1, q1, fill);
                    dome(vc, m, ox, oy, oz, r, p0, q1, fill);
                }
            }
        }
        // Flushes only the debug-quad buffer, then restores the pose pushed above.
        buffers.endBatch(RenderType.debugQuads());
        pose.popPose();
    }

    /**
     * Emits a flat annulus at height y as 96 quads. Each quad goes inner edge at a0, inner at a1,
     * outer at a1, outer at a0, so ring width is ro minus ri.
     */
    private static void ring(VertexConsumer vc, Matrix4f m, double ox, double y, double oz,
                             float ri, float ro, float r, float g, float b, float a) {
        final int n = 96;
        for (int i = 0; i < n; i++) {
            float a0 = (float) (Math.PI * 2) * i / n, a1 = (float) (Math.PI * 2) * (i + 1) / n;
            vc.addVertex(m, (float) (ox + ri * Mth.cos(a0)), (float) y, (float) (oz + ri * Mth.sin(a0)))
                    .setColor(r, g, b, a);
            vc.addVertex(m, (float) (ox + ri * Mth.cos(a1)), (float) y, (float) (oz + ri * Mth.sin(a1)))
                    .setColor(r, g, b, a);
            vc.addVertex(m, (float) (ox + ro * Mth.cos(a1)), (float) y, (float) (oz + ro * Mth.sin(a1)))
                    .setColor(r, g, b, a);
            vc.addVertex(m, (float) (ox + ro * Mth.cos(a0)), (float) y, (float) (oz + ro * Mth.sin(a0)))
                    .setColor(r, g, b, a);
        }
    }

    /**
     * Emits one point on a sphere of radius r about the origin: pitch 0 lies on the floor circle,
     * and pitch π/2 collapses the ring radius to 0 at the top, r above the floor.
     */
    private static void dome(VertexConsumer vc, Matrix4f m, double ox, double oy, double oz,
                             float r, float pitch, float yaw, float a) {
        float ring = r * Mth.cos(pitch);
        // warm foxfire gold
        vc.addVertex(m, (float) (ox + ring * Mth.cos(yaw)), (float) (oy + r * Mth.sin(pitch)),
                        (float) (oz + ring * Mth.sin(yaw)))
                .setColor(1f, 0.86f, 0.55f, a);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Both stores are wiped so a later world starts with no stale talismans or domes.
        STUCK.clear();
        TerritoryShelter.client = List.of();
    }
}
