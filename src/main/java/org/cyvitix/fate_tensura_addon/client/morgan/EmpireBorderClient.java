/*
 * Draws two kinds of glowing circular borders in world space, client side only. The packet
 * handlers `walls` and `accept` store the latest payloads in static fields. Once per frame,
 * `render` reads those fields and draws the wall circles first, then the local player's own empire
 * border. Both draws share the same circle tessellation, the `ground` terrain lookup and the
 * `quad` emitter, and each flushes its own veil batch. Logging out clears the stored state so a
 * later session starts empty.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.MorganTerritorySkill;
import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Matrix4f;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class EmpireBorderClient {

    private EmpireBorderClient() {
    }

    /**
     * Current empire border for the local player, or null when there is none; set by accept,
     * cleared by logout and read by drawEmpire.
     */
    private static MorganPayloads.Empire empire;

    private static List<MorganPayloads.WallEntry> walls = List.of();
    /**
     * Game time at which the last walls payload arrived; drawWalls stops drawing once more than 60
     * ticks pass without a new payload.
     */
    private static long wallsAt;

    public static void walls(MorganPayloads.Walls payload) {
        walls = payload.walls();
        // With no level loaded the timestamp is 0, so the walls count as stale as soon as the
        // level's game time passes 60.
        wallsAt = Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime();
    }

    public static void accept(MorganPayloads.Empire payload) {
        // A radius of zero or less clears the border instead of storing a circle that could not be
        // drawn.
        empire = payload.radius() > 0 ? payload : null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        empire = null;
        walls = List.of();
    }

    /**
     * True only when the local player owns the territory skill and it sits in active preset 0 or
     * 1; drawEmpire draws nothing otherwise.
     */
    private static boolean slotted() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;
        MorganTerritorySkill skill = PersonalFateSkill.MORGAN_TERRITORY_CREATION.get();
        if (SkillAPI.getSkillsFrom(player).getSkill(skill).isEmpty()) return false;
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        return ability != null
                && (ability.isAbilityInActivePreset(skill, 0) || ability.isAbilityInActivePreset(skill, 1));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Every other stage is ignored, so each border draws once per frame, after translucent
        // blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        drawWalls(event);
        drawEmpire(event);
    }

    private static void drawWalls(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (walls.isEmpty() || mc.level == null || mc.player == null
                || mc.level.getGameTime() - wallsAt > 60) return;
        Vec3 cam = event.getCamera().getPosition();
        // Fraction from 0 to 1 through a 100-tick cycle, with the partial tick added so the pulse
        // moves smoothly between ticks.
        float time = (mc.level.getGameTime() % 100L + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 100f;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the negative camera position lets every vertex below be given in absolute
        // world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer b = buffers.getBuffer(FateRenderTypes.veil());

        for (MorganPayloads.WallEntry w : walls) {
            // Walls whose dimension differs from the current level's are skipped.
            if (!w.dim().equals(mc.level.dimension().location())) continue;
            // Adding 0.5 centres the circle on the seat block instead of its corner.
            double cx = w.seat().getX() + 0.5;
            double cz = w.seat().getZ() + 0.5;
            double r = w.radius();
            // Three segments per block of radius, clamped to 64..720; for example, radius 100
            // gives 300 segments and radius 10 gives 64.
            int segs = (int) Math.min(720, Math.max(64, r * 3));
            for (int i = 0; i < segs; i++) {
                double a0 = Math.PI * 2 * i / segs;
                double a1 = Math.PI * 2 * (i + 1) / segs;
                double x0 = cx + Math.cos(a0) * r;
                double z0 = cz + Math.sin(a0) * r;
                double x1 = cx + Math.cos(a1) * r;
                double z1 = cz + Math.sin(a1) * r;
                // Horizontal distance from the camera to the segment's start point; segments past
                // 96 blocks are skipped, and fade falls linearly from 1 at the camera to 0 at 96.
                double near = Math.sqrt((x0 - cam.x) * (x0 - cam.x) + (z0 - cam.z) * (z0 - cam.z));
                if (near > 96) continue;
                double g0 = ground(mc, x0, z0);
                double g1 = ground(mc, x1, z1);
                float fade = (float) (1 - near / 96);
                // Pulse runs from 0.7 to 1.0, giving 24 bright bands around the circle that shift
                // two full waves per 100-tick cycle.
                float pulse = 0.7f + 0.3f * (float) Math.sin(((double) i / segs * 24 + time * 2) * Math.PI * 2);
                float a = 0.45f * fade * pulse;
                // Lower band from 1 below to 6 above the ground at even alpha, then an upper band
                // from 6 to 40 that fades to transparent at the top.
                quad(b, m, x0, z0, x1, z1, g0 - 1, g1 - 1, g0 + 6, g1 + 6, a, a, 255, 232, 160);
                quad(b, m, x0, z0, x1, z1, g0 + 6, g1 + 6, g0 + 40, g1 + 40, a, 0f, 255, 232, 160);
            }
        }
        // Flushes the veil geometry here so it is drawn at this stage with this pose still pushed.
        buffers.endBatch(FateRenderTypes.veil());
        pose.popPose();
    }

    private static void drawEmpire(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // The field is read once into a local, so the whole draw uses a single payload.
        MorganPayloads.Empire e = empire;
        if (e == null || mc.level == null || mc.player == null) return;
        if (!e.dim().equals(mc.level.dimension().location())) return;
        if (!slotted()) return;

        Vec3 cam = event.getCamera().getPosition();
        double cx = e.seat().getX() + 0.5;
        double cz = e.seat().getZ() + 0.5;
        double r = e.radius();
        double dist = Math.sqrt((cam.x - cx) * (cam.x - cx) + (cam.z - cz) * (cam.z - cz));
        // The camera must be within 96 blocks of the circle's edge, inside or outside; with radius
        // 200, drawing happens while the camera is 104 to 296 blocks from the seat.
        if (Math.abs(dist - r) > 96) return; // not near the border

        // Fraction through a slower 200-tick cycle.
        float time = (mc.level.getGameTime() % 200L + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 200F;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer b = buffers.getBuffer(FateRenderTypes.veil());

        int segs = (int) Math.min(720, Math.max(64, r * 3));
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            double x0 = cx + Math.cos(a0) * r, z0 = cz + Math.sin(a0) * r;
            double x1 = cx + Math.cos(a1) * r, z1 = cz + Math.sin(a1) * r;
            double near = Math.sqrt((x0 - cam.x) * (x0 - cam.x) + (z0 - cam.z) * (z0 - cam.z));
            if (near > 96)
                continue;
            double g0 = ground(mc, x0, z0), g1 = ground(mc, x1, z1);
            float fade = (float) (1 - near / 96);
            // Pulse runs from 0.5 to 1.0, giving eight bands around the circle; each point cycles
            // eight times per 200 ticks.
            float pulse = 0.75f + 0.25f * (float) Math.sin(((double) i / segs + time) * Math.PI * 16);
            float aLow = 0.32f * fade * pulse;
            // Bottom band from 1 below to 2 above the ground brightens upward from 40% of aLow to
            // aLow, and the band above fades to zero at 18 blocks.
            quad(b, m, x0, z0, x1, z1, g0 - 1, g1 - 1, g0 + 2, g1 + 2, aLow * 0.4f, aLow, 89, 217, 255);
            quad(b, m, x0, z0, x1, z1, g0 + 2, g1 + 2, g0 + 18, g1 + 18, aLow, 0f, 89, 217, 255);
        }
        buffers.endBatch(FateRenderTypes.veil());
        pose.popPose();
    }

    /**
     * Height of the motion-blocking heightmap at the column holding (x, z).
     */
    private static double ground(Minecraft mc, double x, double z) {
        int h = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        // When the heightmap reports nothing higher than one above the world's minimum build
        // height, the band is placed three blocks below the player instead.
        return h <= mc.level.getMinBuildHeight() + 1 ? mc.player.getY() - 3 : h;
    }

    /**
     * Emits one vertical quad twice, once in each winding, so it shows from both sides; the bottom
     * edge uses heights yA and alpha aA, the top edge heights yB and alpha aB, and both alphas are
     * clamped to 0..1 and scaled to 0..255.
     */
    private static void quad(VertexConsumer b, Matrix4f m, double x0, double z0, double x1, double z1,
                             double yA0, double yA1, double yB0, double yB1, float aA, float aB, int r, int g, int blue) {
        int ia = (int) (Math.max(0, Math.min(1, aA)) * 255);
        int ib = (int) (Math.max(0, Math.min(1, aB)) * 255);
        b.addVertex(m, (float) x0, (float) yA0, (float) z0).setColor(r, g, blue, ia);
        b.addVertex(m, (float) x1, (float) yA1, (float) z1).setColor(r, g, blue, ia);
        b.addVertex(m, (float) x1, (float) yB1, (float) z1).setColor(r, g, blue, ib);
        b.addVertex(m, (float) x0, (float) yB0, (float) z0).setColor(r, g, blue, ib);
        b.addVertex(m, (float) x0, (float) yB0, (float) z0).setColor(r, g, blue, ib);
        b.addVertex(m, (float) x1, (float) yB1, (float) z1).setColor(r, g, blue, ib);
        b.addVertex(m, (float) x1, (float) yA1, (float) z1).setColor(r, g, blue, ia);
        b.addVertex(m, (float) x0, (float) yA0, (float) z0).setColor(r, g, blue, ia);
    }
}
