package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;

/**
 * The client-side blueprint preview a workshop core toggles: every slot of the previewed grade
 * whose block in the world does not yet satisfy it is outlined in its part's colour, so what is
 * left to build shows in place. Slots a higher grade redefines are left out, as in
 * {@link WorkshopBlueprint#missing}.
 *
 * <p>Only one preview shows at a time. Using the same core again hides it; using another core
 * moves it there.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class WorkshopPreviewRenderer {
    private WorkshopPreviewRenderer() {}

    /** Ticks between re-checks of which slots are still missing. */
    private static final int RECHECK = 10;

    private record Preview(BlockPos core, Direction front, WorkshopBlueprint blueprint) {}

    private static Preview preview;
    private static List<WorkshopBlueprint.Slot> missing = List.of();
    /** Game time of the last check; Long.MIN_VALUE forces one on the next frame. */
    private static long checkedAt = Long.MIN_VALUE;

    /** The common workshop at the given grade. */
    public static void toggle(BlockPos core, Direction front, int grade) {
        show(core, front, WorkshopBlueprint.forGrade(grade));
    }

    /** A family's workshop at the given grade (Aozaki in its first style). */
    public static void toggleFamily(BlockPos core, Direction front, MagusFamily family, int grade) {
        show(core, front, WorkshopBlueprint.forGrade(family, grade));
    }

    /** A family's workshop at the given grade and style; the style only matters to Aozaki. */
    public static void toggleFamily(BlockPos core, Direction front, MagusFamily family, int grade, int style) {
        show(core, front, WorkshopBlueprint.forGrade(family, style, grade));
    }

    private static void show(BlockPos core, Direction front, WorkshopBlueprint blueprint) {
        if (preview != null && preview.core().equals(core)) {
            hide();
            return;
        }
        preview = new Preview(core.immutable(), front, blueprint);
        checkedAt = Long.MIN_VALUE;
    }

    private static void hide() {
        preview = null;
        missing = List.of();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        hide();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || preview == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            hide();
            return;
        }
        // A broken core takes its preview with it.
        if (mc.level.getBlockState(preview.core()).isAir()) {
            hide();
            return;
        }
        long now = mc.level.getGameTime();
        // Checking every slot against the world is too costly for every frame, so the list is
        // refreshed twice a second; a placed block drops out of the outline within RECHECK ticks.
        if (checkedAt == Long.MIN_VALUE || now - checkedAt >= RECHECK || now < checkedAt) {
            missing = preview.blueprint().missing(mc.level, preview.core(), preview.front());
            checkedAt = now;
        }
        if (missing.isEmpty()) return;

        float time = now + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The outlines breathe between 0.55 and 0.95 alpha, about once every three seconds.
        float alpha = 0.75F + 0.2F * (float) Math.sin(time * 0.1);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the camera lets the boxes below use plain world coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        for (WorkshopBlueprint.Slot slot : missing) {
            BlockPos p = preview.blueprint().worldPos(preview.core(), preview.front(), slot);
            int rgb = slot.part().colour();
            // Inset by 0.1 so neighbouring outlines stay apart and do not z-fight with block
            // edges.
            LevelRenderer.renderLineBox(pose, lines,
                    p.getX() + 0.1, p.getY() + 0.1, p.getZ() + 0.1,
                    p.getX() + 0.9, p.getY() + 0.9, p.getZ() + 0.9,
                    ((rgb >> 16) & 0xFF) / 255F, ((rgb >> 8) & 0xFF) / 255F, (rgb & 0xFF) / 255F, alpha);
        }
        // Flushed here, while the pose the vertices were built with is still in place.
        buffers.endBatch(RenderType.lines());
        pose.popPose();
    }
}
