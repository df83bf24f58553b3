/*
 * Keeps the client's latest snapshot of bounded fields and a list of short-lived pulse effects,
 * both received from network payloads, and draws them each frame as flat glowing sigils on the
 * ground. The payload handlers replace the field list or append pulses. The level-render handler
 * expires old pulses, shifts the pose by the camera, and draws every shape into one lightning-type
 * buffer, which it flushes before restoring the pose. Every shape is built from `segment` or
 * `ring` strips, which become double-sided quads. The field list also answers `soundproofed`
 * queries, and both lists are cleared on logout or whenever the level or player is missing.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.medusa.BloodFortClientState;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.network.BoundedFieldPayloads;
import org.joml.Matrix4f;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class BoundedFieldRenderer {

    /**
     * Last synced snapshot. `accept(Sync)` replaces it as a whole, and `soundproofed` and
     * `onRenderLevel` read it.
     */
    private static final List<BoundedFieldPayloads.Entry> FIELDS = new ArrayList<>();

    /**
     * `start` is the level game time when the pulse arrived; `onRenderLevel` subtracts it from the
     * current time to get the pulse's progress.
     */
    private record Pulse(Vec3 at, float radius, int colour, long start) {}

    private static final List<Pulse> PULSES = new ArrayList<>();
    /**
     * Pulse lifetime in game ticks. Over this span the progress `t` in `onRenderLevel` runs from 0
     * to 1, and older pulses are removed.
     */
    private static final int PULSE_TICKS = 14;

    private BoundedFieldRenderer() {
    }

    /**
     * Returns true only when some charged soundproof field contains the sound at `at` but not the
     * `listener`. If both are inside the same field, or both are outside, that field does not
     * muffle. Fields of any other type, and uncharged ones, are skipped.
     */
    public static boolean soundproofed(Vec3 at, Vec3 listener) {
        for (BoundedFieldPayloads.Entry f : FIELDS) {
            if (f.type() != FieldType.SOUNDPROOF.ordinal() || !f.charged()) continue;
            if (insideField(f, at) && !insideField(f, listener)) return true;
        }
        return false;
    }

    /**
     * Cylinder test around the field's block. The horizontal distance from the block centre
     * (x+0.5, z+0.5) must be within the radius, and the height above the block's bottom must lie
     * between -2 and max(4, radius). Example: radius 3, block (10,64,10), point (12.5,66,10.5):
     * dx=2, dz=0, 4 <= 9, and dy=2 lies in [-2,4], so the point is inside.
     */
    private static boolean insideField(BoundedFieldPayloads.Entry f, Vec3 at) {
        BlockPos c = BlockPos.of(f.pos());
        double dx = at.x - (c.getX() + 0.5);
        double dz = at.z - (c.getZ() + 0.5);
        double dy = at.y - c.getY();
        return dx * dx + dz * dz <= f.radius() * f.radius()
                && dy >= -2.0 && dy <= Math.max(4, f.radius());
    }

    /**
     * The whole list is replaced rather than merged, so any field missing from the payload
     * disappears on the client.
     */
    public static void accept(BoundedFieldPayloads.Sync payload) {
        FIELDS.clear();
        FIELDS.addAll(payload.fields());
    }

    /**
     * A pulse's start time comes from the level clock, so pulses that arrive with no level loaded
     * are dropped.
     */
    public static void accept(BoundedFieldPayloads.Pulse payload) {
        if (Minecraft.getInstance().level == null) return;
        PULSES.add(new Pulse(new Vec3(payload.x(), payload.y(), payload.z()), payload.radius(),
                payload.colour(), Minecraft.getInstance().level.getGameTime()));
    }

    /**
     * Leaving a world discards its fields and pulses, since render events stop without a level.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        FIELDS.clear();
        PULSES.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing after translucent blocks puts the sigils over water and glass that was already
        // drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Skips all buffer and pose work when there is nothing to draw.
        if (FIELDS.isEmpty() && PULSES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Without a level or player the snapshot is stale, so it is discarded here as well as on
        // logout.
        if (mc.level == null || mc.player == null) {
            FIELDS.clear();
            PULSES.clear();
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Fractional game time, so animations move smoothly between ticks and not in whole-tick
        // steps.
        float time = mc.level.getGameTime() + partial;

        // Example: a pulse started at tick 100 is removed once the time passes 114. This removal
        // also keeps the progress below at most 1.
        PULSES.removeIf(pulse -> (time - pulse.start) > PULSE_TICKS);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Offsetting by the negative camera position lets every helper pass plain world
        // coordinates as vertex positions.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Every field and pulse shares this one buffer; the `endBatch` below must run before
        // `popPose`.
        VertexConsumer glow = buffers.getBuffer(RenderType.lightning());

        // With these senses, fields owned by others are drawn as well; otherwise only the player's
        // own fields are drawn.
        boolean senses = BloodFortClientState.senses(mc.player);
        for (BoundedFieldPayloads.Entry f : FIELDS) {
            if (!f.own() && !senses) continue;
            BlockPos c = BlockPos.of(f.pos());
            // Compares squared block distance, so fields more than 96 blocks from the player are
            // skipped.
            if (c.distSqr(mc.player.blockPosition()) > 96 * 96) continue;
            // `floorMod` maps any type index, even a negative one, onto a valid constant: for
            // example -1 becomes the last constant.
            FieldType type = FieldType.values()[Math.floorMod(f.type(), FieldType.values().length)];
            // An out-of-range element index becomes null, and `circle` then falls back to the
            // type's colour.
            FieldType.Element element = f.element() >= 0 && f.element() < FieldType.Element.values().length
                    ? FieldType.Element.values()[f.element()] : null;
            // Charged fields breathe between alpha 0.20 and 0.50, with a period of about 2π/0.08 ≈
            // 78.5 ticks; uncharged fields stay at 0.10. Fields the player doesn't own are drawn
            // at 70% of that.
            float alpha = f.charged() ? 0.35f + 0.15f * (float) Math.sin(time * 0.08) : 0.10f;
            if (!f.own()) alpha *= 0.7f;
            circle(glow, m, c, f.radius(), type, element, alpha, time);
        }

        for (Pulse pulse : PULSES) {
            // `t` is the pulse's progress. The ring grows from 15% to 110% of the radius; for
            // radius 10 at t=0.5 that is 10·(0.15+0.475)=6.25. Its width shrinks from 0.65 to 0.25
            // and its alpha fades from 0.9 to 0. The +0.06 lift puts pulses above field circles,
            // which sit at +0.04.
            float t = (time - pulse.start) / PULSE_TICKS;
            float r = pulse.radius * (0.15f + 0.95f * t);
            ring(glow, m, pulse.at.x, pulse.at.y + 0.06, pulse.at.z, r,
                    0.25f + 0.4f * (1 - t), pulse.colour, 0.9f * (1 - t));
        }

        buffers.endBatch(RenderType.lightning());
        pose.popPose();
    }

    /**
     * Draws one field's sigil, centred on its block and lifted 0.04 so it lies just over the
     * floor. The main colour is the element's if there is one, otherwise the type's; the accent is
     * the main colour blended 55% toward white. The outer ring is always drawn, then each type
     * adds its own decoration.
     */
    private static void circle(VertexConsumer c, Matrix4f m, BlockPos center, float radius,
            FieldType type, FieldType.Element element, float alpha, float time) {
        double x = center.getX() + 0.5;
        double y = center.getY() + 0.04;
        double z = center.getZ() + 0.5;
        int main = element != null ? element.colour : type.colour;
        int accent = blend(main, 0xFFFFFF, 0.55f);
        
        // Ward types rotate at +0.004 rad per tick and all others at -0.006, so the two groups
        // turn in opposite directions.
        double spin = time * (type.ward ? 0.004 : -0.006);
        double r = radius;
        // Most inner decoration is scaled from this radius, which sits 0.6 inside the outer ring.
        double inner = radius - 0.6;

        ring(c, m, x, y, z, radius, 0.14f, main, alpha);
        switch (type) {
            case ALARM -> {
                ring(c, m, x, y, z, radius - 0.45f, 0.06f, accent, alpha);
                spokes(c, m, x, y, z, r - 0.5, r - 1.1, 12, spin, accent, alpha);
                polygon(c, m, x, y, z, inner - 0.6, 3, spin * 3, 1, main, alpha);
                ring(c, m, x, y, z, 0.6f, 0.06f, accent, alpha);
            }
            case SUPERIOR_ALARM -> {
                ring(c, m, x, y, z, radius - 0.30f, 0.08f, main, alpha);
                ring(c, m, x, y, z, radius - 0.70f, 0.05f, accent, alpha);
                lens(c, m, x, y, z, inner * 0.8, spin, accent, alpha);
                ring(c, m, x, y, z, (float) (inner * 0.28), 0.10f, main, alpha);
                ring(c, m, x, y, z, (float) (inner * 0.10), 0.12f, main, alpha);
            }
            case PERCEPTION_ALTERATION -> {
                spiral(c, m, x, y, z, inner, 2.5, spin * 4, accent, alpha);
                // Six small rings spaced 60° apart orbit at 75% of the inner radius.
                for (int i = 0; i < 6; i++) {
                    double a = spin * 2 + i * Math.PI / 3;
                    ring(c, m, x + Math.cos(a) * inner * 0.75, y, z + Math.sin(a) * inner * 0.75,
                            (float) (r * 0.12), 0.05f, main, alpha);
                }
            }
            case ANTI_SORCERY -> {
                polygon(c, m, x, y, z, inner, 4, spin, 1, main, alpha);
                polygon(c, m, x, y, z, inner, 4, spin + Math.PI / 4, 1, main, alpha);
                polygon(c, m, x, y, z, inner, 8, spin, 3, accent, alpha * 0.8f);
                ring(c, m, x, y, z, (float) (inner * 0.4), 0.06f, accent, alpha);
            }
            case GRAVITY -> {
                for (int i = 1; i <= 4; i++) {
                    // Four concentric rings at 80, 60, 40 and 20% of the radius. Each wobbles by
                    // ±0.08, with its phase offset by `i` so they don't move in step.
                    float rr = (float) (r * (1.0 - i * 0.2) + Math.sin(time * 0.1 + i) * 0.08);
                    ring(c, m, x, y, z, rr, 0.06f, i % 2 == 0 ? main : accent, alpha);
                }
                spokes(c, m, x, y, z, r - 0.4, r * 0.15, 8, spin, accent, alpha * 0.8f);
            }
            case POISON_GAS -> {
                for (int i = 0; i < 3; i++) {
                    // Three overlapping rings 120° apart, each offset from the centre by 38% of
                    // the inner radius.
                    double a = spin * 2 + i * 2 * Math.PI / 3;
                    ring(c, m, x + Math.cos(a) * inner * 0.38, y, z + Math.sin(a) * inner * 0.38,
                            (float) (inner * 0.45), 0.07f, i == 0 ? main : accent, alpha);
                }
                dots(c, m, x, y, z, r - 0.3, 16, -spin * 3, main, alpha);
            }
            case MUD -> {
                // The three wavy rings alternate direction through the sign of the phase.
                wavy(c, m, x, y, z, r - 0.5, 0.18, 9, time * 0.05, accent, alpha);
                wavy(c, m, x, y, z, r * 0.6, 0.15, 7, -time * 0.05, main, alpha);
                wavy(c, m, x, y, z, r * 0.3, 0.10, 5, time * 0.07, accent, alpha);
            }
            case EXPLOSION -> {
                polygon(c, m, x, y, z, inner, 8, spin * 2, 3, main, alpha);
                polygon(c, m, x, y, z, inner * 0.55, 8, -spin * 2, 3, accent, alpha);
                ring(c, m, x, y, z, (float) (inner * 0.25), 0.10f, accent, alpha);
            }
            case ELEMENTAL -> {
                // Pentagon with five small rings at its vertices, and the element's sign at 45% of
                // the inner radius.
                polygon(c, m, x, y, z, inner, 5, spin, 1, main, alpha);
                for (int i = 0; i < 5; i++) {
                    double a = spin + i * 2 * Math.PI / 5;
                    ring(c, m, x + Math.cos(a) * inner, y, z + Math.sin(a) * inner,
                            (float) (r * 0.10), 0.07f, accent, alpha);
                }
                sign(c, m, x, y, z, inner * 0.45, element, spin, accent, alpha);
            }
            case WARP -> {
                ring(c, m, x, y, z, radius - 0.35f, 0.06f, accent, alpha);
                spiral(c, m, x, y, z, inner, 2.0, spin * 8, main, alpha);
                spiral(c, m, x, y, z, inner, 2.0, spin * 8 + Math.PI, accent, alpha * 0.8f);
            }
            case RANDOM_WARP -> {
                // Six short arcs, 60° apart, each made of 6 segments spanning 0.48 rad in total.
                for (int i = 0; i < 6; i++) {
                    double a0 = spin * 3 + i * Math.PI / 3;
                    for (int k = 0; k < 6; k++) {
                        double s0 = a0 + k * 0.08;
                        double s1 = a0 + (k + 1) * 0.08;
                        double rr = r - 0.5;
                        segment(c, m, x + Math.cos(s0) * rr, y, z + Math.sin(s0) * rr,
                                x + Math.cos(s1) * rr, y, z + Math.sin(s1) * rr, 0.07f, accent, alpha);
                    }
                }
                // Nine small squares. Each one's angle advances by a fixed 2.399963 rad and its
                // distance grows with sqrt((i+1)/9), which spreads them outward in a spiral.
                for (int i = 0; i < 9; i++) {
                    double a = i * 2.399963 + spin * 2;
                    double rr = inner * Math.sqrt((i + 1) / 9.0);
                    polygon(c, m, x + Math.cos(a) * rr, y, z + Math.sin(a) * rr, 0.25, 4,
                            spin * 5, 1, main, alpha);
                }
            }
            case SPIRIT_CAGE -> {
                spokes(c, m, x, y, z, r - 0.4, r * 0.25, 12, spin, accent, alpha);
                ring(c, m, x, y, z, (float) (r * 0.25), 0.07f, main, alpha);
                for (int i = 0; i < 4; i++) {
                    double a = spin * -2 + i * Math.PI / 2;
                    ring(c, m, x + Math.cos(a) * inner * 0.6, y, z + Math.sin(a) * inner * 0.6,
                            (float) (r * 0.14), 0.06f, main, alpha);
                }
            }
            case SUPERIOR_SPIRIT_CAGE -> {
                ring(c, m, x, y, z, radius - 0.30f, 0.08f, accent, alpha);
                spokes(c, m, x, y, z, r - 0.5, r * 0.30, 15, spin, main, alpha);
                polygon(c, m, x, y, z, inner * 0.62, 5, -spin * 2, 2, accent, alpha);
                for (int i = 0; i < 5; i++) {
                    double a = -spin * 2 + i * 2 * Math.PI / 5;
                    ring(c, m, x + Math.cos(a) * inner * 0.62, y, z + Math.sin(a) * inner * 0.62,
                            (float) (r * 0.12), 0.07f, main, alpha);
                }
                ring(c, m, x, y, z, (float) (r * 0.18), 0.10f, main, alpha);
            }
            case INSECT_CAGE -> {
                polygon(c, m, x, y, z, inner * 0.35, 6, spin, 1, main, alpha);
                for (int i = 0; i < 6; i++) {
                    double a = spin + i * Math.PI / 3;
                    // At distance s·√3, offset by 30°, each of the six outer hexagons
                    // (circumradius s = inner·0.35) shares an edge with the central one, forming a
                    // honeycomb.
                    double d = inner * 0.35 * Math.sqrt(3);
                    polygon(c, m, x + Math.cos(a + Math.PI / 6) * d, y, z + Math.sin(a + Math.PI / 6) * d,
                            inner * 0.35, 6, spin, 1, accent, alpha * 0.85f);
                }
            }
            case ONE_MILLION_EYES -> {
                ring(c, m, x, y, z, radius - 0.4f, 0.06f, accent, alpha);
                lens(c, m, x, y, z, Math.max(4, inner * 0.3), spin, main, alpha);
                ring(c, m, x, y, z, 3f, 0.10f, accent, alpha);
                ring(c, m, x, y, z, 1f, 0.12f, main, alpha);

                // At least 8 eyes, or 2.5 per block of radius: radius 10 gives 25. They are placed
                // between `from` and `to`; `from` is at least 4.8, which keeps them outside the
                // fixed 3-block ring and the central lens, whose half-length is at least 4.
                int eyes = Math.max(8, (int) (r * 2.5));
                double from = Math.max(4.8, inner * 0.4);
                double to = Math.max(from, inner - 0.5);
                for (int i = 0; i < eyes; i++) {
                    double a = i * 2.399963 + spin;
                    // The sqrt of the index fraction spreads the eyes evenly over the band instead
                    // of crowding the inner edge.
                    double d = from + (to - from) * Math.sqrt((i + 0.5) / eyes);
                    double ex = x + Math.cos(a) * d;
                    double ez = z + Math.sin(a) * d;
                    double size = 0.35 + r * 0.02;
                    // Negative sine values clamp to 0. Below 0.15 the eye is drawn closed as a
                    // flat line; otherwise it is a lens whose alpha and pupil size grow with
                    // `open`.
                    double open = Math.max(0, Math.sin(time * 0.05 + i * 1.3));
                    if (open < 0.15) {
                        segment(c, m, ex - size, y, ez, ex + size, y, ez, 0.05f, main, alpha * 0.7f);
                    } else {
                        lens(c, m, ex, y, ez, size, a, main, alpha * (float) (0.5 + 0.5 * open));
                        ring(c, m, ex, y, ez, (float) (size * 0.25 * open), 0.07f, accent, alpha);
                    }
                }
            }
            case UNDEAD_CAGE -> {
                // A step of 2 on 5 points draws a pentagram, and the π/2 turn sets the starting
                // orientation of its points.
                polygon(c, m, x, y, z, inner, 5, Math.PI / 2 + spin, 2, main, alpha);
                ring(c, m, x, y, z, (float) (inner * 0.35), 0.06f, accent, alpha);
                spokes(c, m, x, y, z, r - 0.4, r - 1.0, 20, -spin, accent, alpha * 0.8f);
            }
            case CURRENT_GRAVE -> {
                wavy(c, m, x, y, z, r - 0.5, 0.15, 11, time * 0.08, accent, alpha);
                spiral(c, m, x, y, z, inner, 3.0, -time * 0.05, main, alpha);
            }
            case HYPNOSIS -> {
                for (int i = 1; i <= 5; i++) {
                    float rr = (float) (r * i / 6.0 + Math.sin(time * 0.15 - i) * 0.1);
                    ring(c, m, x, y, z, rr, 0.06f, i % 2 == 0 ? main : accent, alpha);
                }
                spiral(c, m, x, y, z, inner, 2.5, time * 0.03, main, alpha * 0.8f);
            }
            case RANK_SEAL -> {
                ring(c, m, x, y, z, radius - 0.35f, 0.08f, accent, alpha);
                polygon(c, m, x, y, z, inner, 5, spin * 2, 2, main, alpha);
                polygon(c, m, x, y, z, inner * 0.45, 6, -spin * 6, 1, accent, alpha);
                // One fixed colour per ring at the pentagram vertices; the -π/2 offset sets where
                // the first ring goes.
                int[] colours = {0xD8203C, 0x2850D8, 0x2FD06A, 0xF0C040, 0xA070E0};
                for (int i = 0; i < 5; i++) {
                    double a = spin * 2 + i * 2 * Math.PI / 5 - Math.PI / 2;
                    ring(c, m, x + Math.cos(a) * inner, y, z + Math.sin(a) * inner,
                            (float) (r * 0.08), 0.12f, colours[i], alpha);
                }
                dots(c, m, x, y, z, inner * 0.72, 7, -spin * 3, accent, alpha);
                ring(c, m, x, y, z, (float) (inner * 0.2), 0.10f, main, alpha);
            }
            case SOUNDPROOF -> {
                // Three wavy rings at 45, 65 and 85% of the inner radius, with amplitude 0.12/i
                // and alpha scaled by 0.8, 0.6 and 0.4.
                spokes(c, m, x, y, z, inner, inner * 0.15, 16, spin, accent, alpha * 0.8f);
                for (int i = 1; i <= 3; i++) {
                    wavy(c, m, x, y, z, inner * (0.25 + i * 0.2), 0.12 / i, 10,
                            time * 0.05 * i, main, alpha * (1 - i * 0.2f));
                }
                ring(c, m, x, y, z, (float) (inner * 0.12), 0.10f, main, alpha);
            }
            case ANTI_X -> {
                ring(c, m, x, y, z, radius - 0.4f, 0.06f, accent, alpha);
                // Four spokes running to the centre (to = 0), turned 45° so they form an X.
                spokes(c, m, x, y, z, inner, 0, 4, Math.PI / 4 + spin, main, alpha);
                ring(c, m, x, y, z, (float) (inner * 0.5), 0.08f, main, alpha);
                dots(c, m, x, y, z, inner * 0.8, 8, -spin, accent, alpha);
            }
        }
    }

    /**
     * Interpolates each RGB channel linearly: t=0 gives `a` and t=1 gives `b`; the top byte of the
     * inputs is ignored. Example: blend(0x0000FF, 0xFFFFFF, 0.55) gives r=g=(int)(255·0.55)=140
     * and b=255, so 0x8C8CFF.
     */
    static int blend(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Draws `n` radial segments at even angles from `start`, each running from radius `from` to
     * radius `to`; `to` = 0 makes them meet at the centre.
     */
    static void spokes(VertexConsumer c, Matrix4f m, double x, double y, double z,
            double from, double to, int n, double start, int rgb, float alpha) {
        for (int i = 0; i < n; i++) {
            double a = start + i * 2 * Math.PI / n;
            segment(c, m, x + Math.cos(a) * from, y, z + Math.sin(a) * from,
                    x + Math.cos(a) * to, y, z + Math.sin(a) * to, 0.07f, rgb, alpha);
        }
    }

    /**
     * `n` small rings of radius 0.12, evenly spaced on a circle of radius `r`.
     */
    static void dots(VertexConsumer c, Matrix4f m, double x, double y, double z,
            double r, int n, double start, int rgb, float alpha) {
        for (int i = 0; i < n; i++) {
            double a = start + i * 2 * Math.PI / n;
            ring(c, m, x + Math.cos(a) * r, y, z + Math.sin(a) * r, 0.12f, 0.10f, rgb, alpha);
        }
    }

    /**
     * Eye shape made of two mirrored parabolic arcs, v = ±0.45·half·(1−t²), that meet at the tips
     * ±half. At the middle it is 0.9·half wide, and it is rotated by `turn`. Each side uses 24
     * segments.
     */
    private static void lens(VertexConsumer c, Matrix4f m, double x, double y, double z,
            double half, double turn, int rgb, float alpha) {
        int n = 24;
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < n; i++) {
                double t0 = -1 + 2.0 * i / n;
                double t1 = -1 + 2.0 * (i + 1) / n;
                double[] p0 = rot(t0 * half, side * half * 0.45 * (1 - t0 * t0), turn);
                double[] p1 = rot(t1 * half, side * half * 0.45 * (1 - t1 * t1), turn);
                segment(c, m, x + p0[0], y, z + p0[1], x + p1[0], y, z + p1[1],
                        0.08f, rgb, alpha);
            }
        }
    }

    /**
     * Rotates (u, v) by angle `a` in the horizontal plane, with u along x and v along z.
     */
    private static double[] rot(double u, double v, double a) {
        return new double[] {u * Math.cos(a) - v * Math.sin(a), u * Math.sin(a) + v * Math.cos(a)};
    }

    /**
     * The radius grows linearly from the centre (t=0) to `r` (t=1) over `turns` revolutions, at 40
     * segments per turn: 2.5 turns gives 100 segments.
     */
    private static void spiral(VertexConsumer c, Matrix4f m, double x, double y, double z,
            double r, double turns, double start, int rgb, float alpha) {
        int n = (int) (turns * 40);
        for (int i = 0; i < n; i++) {
            double t0 = (double) i / n;
            double t1 = (double) (i + 1) / n;
            double a0 = start + t0 * turns * 2 * Math.PI;
            double a1 = start + t1 * turns * 2 * Math.PI;
            segment(c, m, x + Math.cos(a0) * r * t0, y, z + Math.sin(a0) * r * t0,
                    x + Math.cos(a1) * r * t1, y, z + Math.sin(a1) * r * t1, 0.07f, rgb, alpha);
        }
    }

    /**
     * A circle whose radius swings by ±amp, `waves` times around. It uses at least 48 segments, or
     * 16 per block of radius: r=5 gives 80.
     */
    private static void wavy(VertexConsumer c, Matrix4f m, double x, double y, double z,
            double r, double amp, int waves, double phase, int rgb, float alpha) {
        int n = Math.max(48, (int) (r * 16));
        for (int i = 0; i < n; i++) {
            double a0 = i * 2 * Math.PI / n;
            double a1 = (i + 1) * 2 * Math.PI / n;
            double r0 = r + Math.sin(a0 * waves + phase) * amp;
            double r1 = r + Math.sin(a1 * waves + phase) * amp;
            segment(c, m, x + Math.cos(a0) * r0, y, z + Math.sin(a0) * r0,
                    x + Math.cos(a1) * r1, y, z + Math.sin(a1) * r1, 0.08f, rgb, alpha);
        }
    }

    private static void sign(VertexConsumer c, Matrix4f m, double x, double y, double z,
            double r, FieldType.Element element, double spin, int rgb, float alpha) {
        // A missing element is drawn with the fire sign, a single triangle.
        if (element == null) element = FieldType.Element.FIRE;
        switch (element) {
            case FIRE -> polygon(c, m, x, y, z, r, 3, -Math.PI / 2 + spin, 1, rgb, alpha);
            case ICE -> {
                spokes(c, m, x, y, z, r, 0, 6, spin, rgb, alpha);
                polygon(c, m, x, y, z, r * 0.5, 6, spin, 1, rgb, alpha);
            }
            case LIGHTNING -> {
                // Zigzag points in units of `r`, rotated by `spin`; the four points give three
                // segments.
                double[][] bolt = {{-0.2, -1.0}, {0.25, -0.15}, {-0.15, 0.1}, {0.2, 1.0}};
                for (int i = 0; i < bolt.length - 1; i++) {
                    double[] p0 = rot(bolt[i][0] * r, bolt[i][1] * r, spin);
                    double[] p1 = rot(bolt[i + 1][0] * r, bolt[i + 1][1] * r, spin);
                    segment(c, m, x + p0[0], y, z + p0[1], x + p1[0], y, z + p1[1],
                            0.10f, rgb, alpha);
                }
            }
            case WIND -> spiral(c, m, x, y, z, r, 1.5, spin * 6, rgb, alpha);
            case EARTH -> {
                polygon(c, m, x, y, z, r, 4, spin + Math.PI / 4, 1, rgb, alpha);
                polygon(c, m, x, y, z, r * 0.5, 4, spin + Math.PI / 4, 1, rgb, alpha);
            }
        }
    }

    /**
     * Joins vertex i to vertex (i+step) mod points. Step 1 draws the outline, step 2 on 5 points a
     * pentagram, and step 3 on 8 points an eight-pointed star. Every line is drawn at 85% alpha.
     */
    static void polygon(VertexConsumer c, Matrix4f m, double x, double y, double z, double r,
            int points, double start, int step, int rgb, float alpha) {
        for (int i = 0; i < points; i++) {
            double a0 = start + i * 2 * Math.PI / points;
            double a1 = start + ((i + step) % points) * 2 * Math.PI / points;
            segment(c, m, x + Math.cos(a0) * r, y, z + Math.sin(a0) * r,
                    x + Math.cos(a1) * r, y, z + Math.sin(a1) * r, 0.07f, rgb, alpha * 0.85f);
        }
    }

    /**
     * A band between `radius ± width/2`, made of one quad per step. It uses at least 24 quads, or
     * 10 per block of radius: radius 6 gives 60.
     */
    static void ring(VertexConsumer c, Matrix4f m, double x, double y, double z,
            float radius, float width, int rgb, float alpha) {
        int n = Math.max(24, (int) (radius * 10));
        for (int i = 0; i < n; i++) {
            double a0 = i * 2 * Math.PI / n;
            double a1 = (i + 1) * 2 * Math.PI / n;
            float ri = radius - width / 2;
            float ro = radius + width / 2;
            quad(c, m, x + Math.cos(a0) * ri, y, z + Math.sin(a0) * ri,
                    x + Math.cos(a0) * ro, y, z + Math.sin(a0) * ro,
                    x + Math.cos(a1) * ro, y, z + Math.sin(a1) * ro,
                    x + Math.cos(a1) * ri, y, z + Math.sin(a1) * ri,
                    rgb, alpha);
        }
    }

    /**
     * A flat strip of the given width. It is offset along the horizontal perpendicular of the
     * segment, so any height difference between the ends is ignored when computing that offset.
     * Near-zero horizontal lengths return early so the division by `len` never runs on them.
     */
    static void segment(VertexConsumer c, Matrix4f m, double x0, double y0, double z0,
            double x1, double y1, double z1, float width, int rgb, float alpha) {
        double dx = x1 - x0;
        double dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0e-4) return;
        double nx = -dz / len * width / 2;
        double nz = dx / len * width / 2;
        quad(c, m, x0 + nx, y0, z0 + nz, x1 + nx, y1, z1 + nz,
                x1 - nx, y1, z1 - nz, x0 - nx, y0, z0 - nz, rgb, alpha);
    }

    /**
     * Unpacks the 0xRRGGBB colour. Alpha is clamped to [0,1] and scaled to 0–255, truncating: 0.5
     * gives 127. Each quad emits eight vertices.
     */
    private static void quad(VertexConsumer c, Matrix4f m, double ax, double ay, double az,
            double bx, double by, double bz, double cx, double cy, double cz,
            double dx, double dy, double dz, int rgb, float alpha) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int a = (int) (Math.max(0, Math.min(1, alpha)) * 255);
        // both windings, so the quad is visible from above and below
        double[][] order = {{ax, ay, az}, {bx, by, bz}, {cx, cy, cz}, {dx, dy, dz},
                {dx, dy, dz}, {cx, cy, cz}, {bx, by, bz}, {ax, ay, az}};
        for (double[] p : order) {
            c.addVertex(m, (float) p[0], (float) p[1], (float) p[2]).setColor(r, g, b, a);
        }
    }
}
