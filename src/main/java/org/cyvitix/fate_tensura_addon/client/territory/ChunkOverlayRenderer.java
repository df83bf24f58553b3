/*
 * Draws a translucent tint over the ground of every chunk that ChunkOverlayClientState currently
 * returns: green for owned chunks and red for the rest, during the stage after translucent blocks.
 * For each block column it finds the ground height with ground() and lays a flat quad just above
 * it. Where a neighbouring column's ground is lower, it adds a side wall down to that lower
 * ground, so steps and cliffs read as solid. Ground heights are cached in a static map that is
 * shared across frames and cleared every 20 game ticks.
 */
package org.cyvitix.fate_tensura_addon.client.territory;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(
        modid = "fate_tensura_addon",
        bus = EventBusSubscriber.Bus.GAME,
        value = Dist.CLIENT
)
public class ChunkOverlayRenderer {

    private static final float ALPHA = 0.45F;

    /** Small outset so the overlay sits just off the block faces. */
    private static final float OUT = 0.006F;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once for each render stage, so without this check the quads would be
        // drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Map<ChunkPos, Boolean> chunks = ChunkOverlayClientState.getChunksToRender();
        // The map is empty once the pushed frame has expired or if nothing was pushed, so no pose
        // or buffer work happens then.
        if (chunks.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (mc.player == null || level == null) {
            return;
        }

        Vec3 camPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Vertices are given in absolute block coordinates; shifting by the negative camera
        // position makes them camera-relative, as the level renderer expects.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

        Matrix4f m = poseStack.last().pose();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer c = bufferSource.getBuffer(RenderType.debugQuads());

        for (var entry : chunks.entrySet()) {
            ChunkPos pos = entry.getKey();
            boolean owned = entry.getValue();
            // Colour example: owned gives (40, 230, 60) and unowned gives (255, 48, 48), both with
            // alpha 255 * 0.45 = 114.75, which truncates to 114.
            int r = owned ? 40 : 255;
            int g = owned ? 230 : 48;
            int b = owned ? 60 : 48;
            int a = (int) (255 * ALPHA);
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = pos.getMinBlockX() + dx;
                    int z = pos.getMinBlockZ() + dz;
                    int top = ground(level, x, z);
                    float x0 = x - OUT;
                    float x1 = x + 1 + OUT;
                    float z0 = z - OUT;
                    float z1 = z + 1 + OUT;
                    // ground() returns the Y of the solid block itself, so the face goes at top +
                    // 1, its upper surface; OUT lifts it slightly to avoid z-fighting with the
                    // block face.
                    float y1 = top + 1 + OUT;
                    quad(c, m, r, g, b, a, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
                    // Side walls run from the neighbour's surface up to this column's top, and
                    // only when the neighbour is lower. For example, top = 64 and gn = 62 give a
                    // wall from 63 - OUT to 65 + OUT. Neighbours outside the chunk are still
                    // sampled, so walls also form at chunk borders.
                    int gn = ground(level, x, z - 1);
                    float yn = gn + 1 - OUT;
                    if (gn < top) {
                        quad(c, m, r, g, b, a, x0, yn, z0, x0, y1, z0, x1, y1, z0, x1, yn, z0);
                    }
                    int gs = ground(level, x, z + 1);
                    float ys = gs + 1 - OUT;
                    if (gs < top) {
                        quad(c, m, r, g, b, a, x1, ys, z1, x1, y1, z1, x0, y1, z1, x0, ys, z1);
                    }
                    int gw = ground(level, x - 1, z);
                    float yw = gw + 1 - OUT;
                    if (gw < top) {
                        quad(c, m, r, g, b, a, x0, yw, z1, x0, y1, z1, x0, y1, z0, x0, yw, z0);
                    }
                    int ge = ground(level, x + 1, z);
                    float ye = ge + 1 - OUT;
                    if (ge < top) {
                        quad(c, m, r, g, b, a, x1, ye, z0, x1, y1, z0, x1, y1, z1, x1, ye, z1);
                    }
                }
            }
        }

        // Flushes the buffered quads now, while the camera translation is still in effect, instead
        // of leaving them for a later batch flush.
        bufferSource.endBatch(RenderType.debugQuads());
        poseStack.popPose();
    }

    /** Ground height per column, cached and cleared every 20 game ticks.
     * Air, fluids, leaves, replaceable and non-colliding blocks are skipped. */
    private static final Map<Long, Integer> GROUND = new HashMap<>();
    /**
     * Game time of the last cache clear; starting at Long.MIN_VALUE forces a clear on the first
     * call.
     */
    private static long groundTick = Long.MIN_VALUE;

    /**
     * Clears the cache when more than 20 ticks have passed or when game time went backwards, as
     * when a different level is loaded. It then scans down from one below the WORLD_SURFACE
     * heightmap until it finds a block that is not air, fluid, leaves or replaceable and has a
     * collision shape. If no such block exists, the scan stops at the minimum build height and
     * returns that Y.
     */
    private static int ground(ClientLevel level, int x, int z) {
        long now = level.getGameTime();
        if (now > groundTick + 20 || now < groundTick) {
            GROUND.clear();
            groundTick = now;
        }
        // Packs x into the high 32 bits and z into the low 32; masking z keeps a negative z from
        // filling the high bits with sign bits.
        return GROUND.computeIfAbsent((long) x << 32 | (z & 0xFFFFFFFFL), k -> {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(
                    x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
            while (p.getY() > level.getMinBuildHeight()) {
                BlockState state = level.getBlockState(p);
                if (!state.isAir()
                        && state.getFluidState().isEmpty()
                        && !state.is(BlockTags.LEAVES)
                        && !state.canBeReplaced()
                        && !state.getCollisionShape(level, p).isEmpty()) {
                    break;
                }
                p.move(Direction.DOWN);
            }
            return p.getY();
        });
    }

    /**
     * v holds four vertices as consecutive x, y, z triples (12 floats). Their order sets the
     * quad's winding, which the call sites above choose face by face.
     */
    private static void quad(
            VertexConsumer c, Matrix4f m,
            int r, int g, int b, int a,
            float... v
    ) {
        for (int k = 0; k < 4; k++) {
            c.addVertex(m, v[k * 3], v[k * 3 + 1], v[k * 3 + 2]).setColor(r, g, b, a);
        }
    }
}
