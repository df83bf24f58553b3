package org.cyvitix.fate_tensura_addon.client.leonidas;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.entity.leonidas.Phalanx;
import org.cyvitix.fate_tensura_addon.network.LeonidasPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.joml.Matrix4f;

/**
 * <p>The Phalanx as it is seen: three hundred shield discs laid out by {@link Phalanx}'s own
 * geometry, rising rank by rank into line, shattering as cells break, turning from the spirit
 * texture to the gold one at the blaze, and surging forward and fading once the charge is thrown.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class PhalanxRenderer {
    private static final ResourceLocation SHIELD = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/spartan_shield.png");
    private static final ResourceLocation SPIRIT = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/spartan_shield_spirit.png");

    /** Segments around each disc's rim. */
    private static final int SEGMENTS = 14;
    /** Ticks over which a thrown charge surges forward and fades out. */
    private static final int FADE = 40;
    /** How far the back face sits behind the rim. */
    private static final float THICK = 0.09f;
    /** How far the boss stands out in front of the rim. */
    private static final float DOME = 0.1f;

    /** A formation as it was last heard of. */
    private static final class Stand {
        final LeonidasPayloads.Phalanx at;
        /** Cells already seen breaking, so that shards fly only for new breaks. */
        int broken;
        /** The tick the charge was thrown, or -1 while it has not been. */
        long chargeAt = -1;
        /** The last tick an update was heard; a formation silent too long is dropped. */
        long heard;
        boolean blazed;

        Stand(LeonidasPayloads.Phalanx at, long heard) {
            this.at = at;
            this.heard = heard;
        }
    }

    /**
     * Keyed by formation id. The concurrent map lets an entry be added while render is iterating
     * without a ConcurrentModificationException.
     */
    private static final Map<Integer, Stand> STANDING = new ConcurrentHashMap<>();

    private PhalanxRenderer() {}

    /** A formation has been called; start tracking it. */
    public static void accept(LeonidasPayloads.Phalanx at) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded the call is dropped. A repeated id replaces the old Stand, which
        // resets broken, chargeAt and blazed.
        if (level != null) STANDING.put(at.id(), new Stand(at, level.getGameTime()));
    }

    public static void update(LeonidasPayloads.PhalanxState state) {
        ClientLevel level = Minecraft.getInstance().level;
        Stand stand = STANDING.get(state.id());
        // Updates for an id never accepted, or one already dropped, are ignored.
        if (level == null || stand == null) return;

        stand.heard = level.getGameTime();
        Vec3 at = new Vec3(stand.at.x(), stand.at.y(), stand.at.z());
        // Only the breaks between the last count seen and the new one spawn shards, capped at the
        // 300 cells. If the count goes down, the loop runs zero times.
        for (int n = stand.broken; n < state.broken() && n < 300; n++) {
            int i = Phalanx.nthToBreak(n);
            Vec3 centre = Phalanx.centre(i, at, stand.at.yaw());
            Vec3 toward = Phalanx.normal(i, stand.at.yaw());
            // Shards fly outward from each newly broken disc and fall.
            for (int k = 0; k < 4; k++) {
                level.addParticle(AllParticles.SHIELD_SHARD.get(),
                        centre.x, centre.y, centre.z,
                        toward.x * 0.15 + (level.random.nextDouble() - 0.5) * 0.2,
                        0.1 + level.random.nextDouble() * 0.15,
                        toward.z * 0.15 + (level.random.nextDouble() - 0.5) * 0.2);
            }
            // Only one break sound plays per update, however many cells broke in it.
            if (n == stand.broken) {
                level.playLocalSound(centre.x, centre.y, centre.z, SoundEvents.SHIELD_BREAK,
                        SoundSource.PLAYERS, 1.2f, 0.7f + level.random.nextFloat() * 0.3f, false);
            }
        }
        // The count never goes back down, so cells once broken stay hidden.
        stand.broken = Math.max(stand.broken, state.broken());
        // chargeAt is taken as sent, including -1.
        stand.chargeAt = state.chargeAt();
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (STANDING.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = level.getGameTime();

        // Drop formations that have gone silent, or whose charge has finished fading.
        Iterator<Stand> it = STANDING.values().iterator();
        while (it.hasNext()) {
            Stand s = it.next();
            // Before the charge, a formation is dropped after 80 ticks with no update. After it,
            // the formation is dropped FADE (40) ticks after the throw, whether or not updates
            // keep coming.
            if (s.chargeAt < 0 ? now - s.heard > 80 : now - s.chargeAt > FADE) it.remove();
        }
        if (STANDING.isEmpty()) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the camera lets the discs be written in world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // The spirit first, and the gold above it.
        for (int pass = 0; pass < 2; pass++) {
            RenderType type = RenderType.entityTranslucentEmissive(pass == 0 ? SPIRIT : SHIELD);
            VertexConsumer vc = buffers.getBuffer(type);
            for (Stand stand : STANDING.values()) {
                draw(level, vc, m, stand, now, partial, pass == 1);
            }
            // Each texture has its own batch, flushed before the next pass.
            buffers.endBatch(type);
        }
        pose.popPose();
    }

    private static void draw(ClientLevel level, VertexConsumer vc, Matrix4f m, Stand s,
                             long now, float partial, boolean gold) {
        // Ticks since the formation started, smoothed by the partial tick.
        float t = (now - s.at.start()) + partial;

        // The blaze turns the line gold over eight ticks from tick 82, or at once if the
        // charge was thrown before then.
        float blaze = Mth.clamp((t - 82) / 8f, 0, 1);
        if (s.chargeAt >= 0 && s.chargeAt - s.at.start() < 82) blaze = 1;
        // The gold succeeds the spirit: the two passes cross-fade over the blaze.
        float share = gold ? blaze : 1 - blaze;
        // Before tick 82 the gold pass draws nothing, and from tick 90 the spirit pass draws
        // nothing. At t = 86 both draw at half share.
        if (share <= 0) return;

        // The flash fires once per formation, on its first gold frame, at 24 randomly picked
        // cells. A cell may be picked twice.
        if (gold && blaze > 0 && !s.blazed) {
            s.blazed = true;
            for (int k = 0; k < 24; k++) {
                int i = level.random.nextInt(300);
                Vec3 c = Phalanx.centre(i, new Vec3(s.at.x(), s.at.y(), s.at.z()), s.at.yaw());
                level.addParticle(AllParticles.SPEAR_FLASH.get(), c.x, c.y, c.z, 1.6, 0, 0);
            }
        }

        // Once the charge is thrown the wall surges outward and fades over FADE ticks.
        float surge = s.chargeAt >= 0 ? (now - s.chargeAt) + partial : 0;
        // A charge 20 ticks old has fade 0.5 and has moved each disc 20 × 0.8 = 16 blocks outward.
        float fade = s.chargeAt >= 0 ? Math.max(0, 1 - surge / (float)FADE) : 1;
        Vec3 at = new Vec3(s.at.x(), s.at.y(), s.at.z());
        for (int i = 0; i < 300; i++) {
            if (Phalanx.broken(i, s.broken)) continue;
            // They step up into line rather than appear finished: the centre files first,
            // and later the further back the rank and the higher the tier.
            float appear = Phalanx.rank(i) * 5 + Math.abs(Phalanx.file(i) - 12.0F) * 1f + Phalanx.tier(i) * 2.5f;
            // A disc in rank 2, file 12, tier 0 appears at t = 10 and is fully up at t = 18. It
            // climbs from 1.2 blocks below its place.
            float rise = Mth.clamp((t - appear) / 8f, 0, 1);
            if (rise <= 0) continue;
            Vec3 normal = Phalanx.normal(i, s.at.yaw());
            Vec3 centre = Phalanx.centre(i, at, s.at.yaw())
                    .add(0, -(1 - rise) * 1.2f, 0)
                    .add(new Vec3(normal.x, 0, normal.z).normalize().scale(surge * 0.8f));
            // At full strength gold alpha is about 234 and spirit alpha 204. Discs at alpha 3 or
            // below are skipped.
            int alpha = (int)(255 * rise * fade * share * (gold ? 0.92f : 0.8f));
            if (alpha > 3) disc(vc, m, centre, normal, alpha);
        }
    }

    /**
     * One shield disc: a front fan rising to a boss, a back fan behind the rim, and the band
     * joining the two round the edge.
     */
    private static void disc(VertexConsumer vc, Matrix4f m, Vec3 centre, Vec3 normal, int alpha) {
        // u lies level across the disc and w = u × normal completes the frame in the disc's plane.
        Vec3 u = new Vec3(-normal.z, 0, normal.x).normalize();
        Vec3 w = u.cross(normal);
        float r = 0.5f;
        Vec3 front = centre.add(normal.scale(DOME));
        Vec3 rear = centre.subtract(normal.scale(THICK));
        // This render type draws quads, so each segment emits 12 vertices, which is 3 faces. The
        // front and rear points are repeated to turn the two fan triangles into quads. Keep the
        // count a multiple of four, or every later face is misassembled.
        for (int k = 0; k < SEGMENTS; k++) {
            double a0 = Mth.TWO_PI * k / SEGMENTS;
            double a1 = Mth.TWO_PI * (k + 1) / SEGMENTS;
            Vec3 rim0 = u.scale(-Math.cos(a0) * r).add(w.scale(Math.sin(a0) * r));
            Vec3 rim1 = u.scale(-Math.cos(a1) * r).add(w.scale(Math.sin(a1) * r));
            Vec3 ri0 = centre.add(rim0),
                 ri1 = centre.add(rim1),
                 ro0 = rear.add(rim0),
                 ro1 = rear.add(rim1);
            // The front face maps to the left half of the texture, the back face to the right half.
            float cu0 = (float)Math.cos(a0), sv0 = (float)Math.sin(a0);
            float cu1 = (float)Math.cos(a1), sv1 = (float)Math.sin(a1);
            float pc = 0.25f, mirror = 0.25f, hub = 0.5f;
            vertex(vc, m, front, pc, hub, alpha);
            vertex(vc, m, ri0, pc + mirror * cu0, hub - 0.5f * sv0, alpha);
            vertex(vc, m, ri1, pc + mirror * cu1, hub - 0.5f * sv1, alpha);

            vertex(vc, m, front, pc, hub, alpha);
            vertex(vc, m, rear, 1 - pc, hub, alpha);
            vertex(vc, m, ro1, 1 - pc - mirror * cu1, hub - 0.5f * sv1, alpha);
            vertex(vc, m, ro0, 1 - pc - mirror * cu0, hub - 0.5f * sv0, alpha);

            // The rim band between the front and back faces.
            vertex(vc, m, rear, 1 - pc, hub, alpha);
            // The band samples a ring just inside each face's edge, at 0.96 and 0.88 scale, so it
            // takes the colour of the face border.
            vertex(vc, m, ri0, pc + mirror * 0.96f * cu0, hub - 0.48f * sv0, alpha);
            vertex(vc, m, ro0, pc + mirror * 0.88f * cu0, hub - 0.44f * sv0, alpha);
            vertex(vc, m, ro1, pc + mirror * 0.88f * cu1, hub - 0.44f * sv1, alpha);
            vertex(vc, m, ri1, pc + mirror * 0.96f * cu1, hub - 0.48f * sv1, alpha);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v, int alpha) {
        // Every vertex gets full-bright light and the same up normal, so a disc's brightness does
        // not change with the way it faces.
        vc.addVertex(m, (float)p.x, (float)p.y, (float)p.z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0, 1, 0);
    }
}
