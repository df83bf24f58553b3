/*
 * Keeps a list of strike flashes, each stamped with the game time when one of the add overloads is
 * called; MagicBulletClient adds one for each beam. After translucent blocks, the render handler
 * prunes old and future-stamped flashes, then draws the rest in one glow batch. Each flash grows
 * with the square root of its age and fades linearly over LIFE ticks. It is drawn as crossed
 * blades in the camera's plane, turned by a random tilt fixed at creation. With no level loaded,
 * the list is cleared.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;

/**
 * Strike flashes: a star of additive blades in a blue or orange palette,
 * short-lived and camera-billboarded.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class MagicBulletFlashes {

    /**
     * Lifetime in ticks; a flash is removed once its age passes 7.
     */
    private static final int LIFE = 7;

    /**
     * tilt is a random angle in radians between -0.25 and 0.25; style selects the palette.
     */
    private record Flash(Vec3 at, float size, long start, float tilt, int style) {}

    private static final List<Flash> FLASHES = new ArrayList<>();

    private MagicBulletFlashes() {}

    public static void add(Vec3 at, float size) {
        // The two-argument form uses style 0, the blue palette.
        add(at, size, 0);
    }

    /** style: 0 blue, 1 orange, 2 deep blue. */
    public static void add(Vec3 at, float size, int style) {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a level there is no game time to stamp, so the flash is dropped.
        if (level == null) {
            return;
        }
        FLASHES.add(new Flash(at, size, level.getGameTime(),
                (float) (level.random.nextDouble() * 0.5 - 0.25), style));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Returns before touching the level or buffers when there are no flashes.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || FLASHES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            FLASHES.clear();
            return;
        }
        long now = mc.level.getGameTime();
        FLASHES.removeIf(f -> now - f.start > LIFE || now < f.start);

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        Vec3 left = new Vec3(camera.getLeftVector());
        Vec3 up = new Vec3(camera.getUpVector());
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(FateRenderTypes.glow());
        for (Flash f : FLASHES) {
            // t goes from 0 to just over 1 during a flash's life. At t = 0.25, reach is size times
            // (0.8 + 1.2 * 0.5) = 1.4 times size, and life is 0.75.
            float t = (now - f.start + pt) / LIFE;
            float life = 1f - t;
            // fast start, then a slowing expansion
            float reach = f.size * (0.8f + 1.2f * Mth.sqrt(t));

            // two long diagonal blades, each with a bright inner streak
            for (int k = 0; k < 2; k++) {
                // Diagonal blades at 45 and 135 degrees plus the tilt. Because ray draws through
                // the centre from tip to tip, two blades make an X.
                double a = Math.PI / 4 + k * Math.PI / 2 + f.tilt;
                Vec3 dir = left.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
                // Any style other than 1 or 2 falls back to the blue palette.
                int[] o = f.style == 1 ? new int[]{255, 140, 50}
                        : f.style == 2 ? new int[]{40, 90, 255} : new int[]{60, 140, 255};
                ray(pose, c, f.at, dir, reach,
                        f.size * 0.16f, o[0], o[1], o[2], (int) (200f * life));
                // A thinner near-white streak reaching 0.8 of the blade length lies over each
                // outer blade.
                ray(pose, c, f.at, dir, reach * 0.8,
                        f.size * 0.06f, 230, 245, 255, (int) (255f * life));
            }
            // two shorter axial blades
            for (int k = 0; k < 2; k++) {
                // Axial blades at 0 and 90 degrees plus the tilt make a shorter plus under the X.
                // Only style 1 turns these orange; styles 0 and 2 share the light blue.
                double a = k * Math.PI / 2 + f.tilt;
                Vec3 dir = left.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
                if (f.style == 1) {
                    ray(pose, c, f.at, dir, reach * 0.45, f.size * 0.08f,
                            255, 200, 120, (int) (150f * life));
                } else {
                    ray(pose, c, f.at, dir, reach * 0.45, f.size * 0.08f,
                            120, 190, 255, (int) (150f * life));
                }
            }
        }
        buffers.endBatch(FateRenderTypes.glow());
        pose.popPose();
    }

    /** One flat pointed blade from tip to tip through the centre, camera-facing, double-sided. */
    private static void ray(PoseStack pose, VertexConsumer c, Vec3 at, Vec3 dir,
            double reach, float width, int r, int g, int b, int alpha) {
        // Past t = 1, life goes negative, the alpha clamps to 0, and the blade is skipped.
        int al = Mth.clamp(alpha, 0, 255);
        if (al <= 0) {
            return;
        }
        Vec3 n = dir.normalize();
        // The width axis is perpendicular to the blade and to the line toward the main camera,
        // which is read here rather than passed in.
        Vec3 side = n.cross(Minecraft.getInstance().gameRenderer.getMainCamera()
                .getPosition().subtract(at)).normalize().scale(width / 2f);
        Vec3 tipA = at.add(n.scale(reach));
        Vec3 tipB = at.subtract(n.scale(reach));
        PoseStack.Pose last = pose.last();
        // A diamond: the two tips, plus the centre pushed half the width to either side, so the
        // blade tapers to points at both ends.
        Vec3[] q = {tipA, at.add(side), tipB, at.subtract(side)};
        for (Vec3 p : q) {
            c.addVertex(last, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, al);
        }
        // Reverse winding adds the back face.
        for (int i = 3; i >= 0; i--) {
            c.addVertex(last, (float) q[i].x, (float) q[i].y, (float) q[i].z).setColor(r, g, b, al);
        }
    }
}
