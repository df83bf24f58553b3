/*
 * Shows a client-side overlay of a coloured proposal grid on the terrain. accept stores the latest
 * payload and a deadline eight game ticks ahead. The render hook draws each coloured cell as a top
 * quad at its column's ground height, plus walls toward lower neighbours. Ground heights come from
 * a per-column cache that ground clears every 20 ticks. The payload must keep arriving, or the
 * overlay stops drawing once the deadline passes.
 */
package org.cyvitix.fate_tensura_addon.client.ryouma;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.network.RyoumaPayloads;
import org.joml.Matrix4f;

/**
 * Renders a proposal grid as translucent coloured tiles on the terrain:
 * each tile gets a top quad at its ground height, and a side wall on every
 * side where the neighbouring column's ground is lower.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class ProposalOverlayRenderer {
    private static final float ALPHA = 0.45f;
    /**
     * Pushes every face slightly outward so it sits just off the block surfaces it covers.
     */
    private static final float OUT = 0.006f; // small outward offset of every quad
    /**
     * Drawing continues only while game time is at most the receive tick plus this, so an overlay
     * that is not refreshed vanishes within eight ticks.
     */
    private static final int EXPIRY_TICKS = 8;

    /**
     * Indexed by grid code. Code 0 and any code outside 1..9 are skipped when drawing, so row 0 is
     * never used as a colour.
     */
    private static final int[][] COLOURS = {
            {0, 0, 0},
            {90, 170, 255},
            {190, 120, 255},
            {255, 130, 190},
            {220, 30, 40},
            {255, 200, 70},
            {115, 50, 180},
            {115, 190, 255},
            {255, 220, 40},
            {40, 230, 60}
    };

    /**
     * Stays set after expiry; only the expires check stops drawing.
     */
    private static RyoumaPayloads.Overlay grid;
    private static long expires = Long.MIN_VALUE;

    private ProposalOverlayRenderer() {
    }

    /**
     * Ignored when no level is loaded, because the deadline is measured in that level's game time;
     * otherwise it replaces any earlier grid.
     */
    public static void accept(RyoumaPayloads.Overlay payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        grid = payload;
        expires = level.getGameTime() + EXPIRY_TICKS;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Runs once per frame, at the stage after translucent blocks, and only once a payload has
        // arrived.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || grid == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || level.getGameTime() > expires) {
            return;
        }
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifts world coordinates into camera-relative space so vertices can be given in absolute
        // block coordinates.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer c = buffers.getBuffer(RenderType.debugQuads());
        int size = grid.size();
        // 255 * 0.45 = 114.75, truncated to 114.
        int a = (int) (255 * ALPHA);
        for (int dz = 0; dz < size; dz++) {
            for (int dx = 0; dx < size; dx++) {
                // Codes are row-major by z: with size 5, dx 2 and dz 3 read index 17.
                int code = grid.codes()[dz * size + dx];
                if (code <= 0 || code >= COLOURS.length) {
                    continue;
                }
                int r = COLOURS[code][0];
                int g = COLOURS[code][1];
                int b = COLOURS[code][2];
                int x = grid.x0() + dx;
                int z = grid.z0() + dz;
                int top = ground(level, x, z);
                float x0 = x - OUT;
                float x1 = x + 1 + OUT;
                float z0 = z - OUT;
                float z1 = z + 1 + OUT;
                // ground returns the Y of the surface block, whose upper face is one block higher:
                // ground 64 puts the tile at 65.
                float y1 = top + 1 + OUT;
                // top face of the tile
                quad(c, m, r, g, b, a, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
                // side walls wherever the ground drops away on that side
                int gn = ground(level, x, z - 1);
                // The wall runs from the neighbour's upper face up to this tile's top: top 70 and
                // gn 67 give a wall from y 68 to 71.
                if (gn < top) {
                    quad(c, m, r, g, b, a, x0, gn + 1 - OUT, z0, x0, y1, z0,
                            x1, y1, z0, x1, gn + 1 - OUT, z0);
                }
                int gs = ground(level, x, z + 1);
                if (gs < top) {
                    quad(c, m, r, g, b, a, x1, gs + 1 - OUT, z1, x1, y1, z1,
                            x0, y1, z1, x0, gs + 1 - OUT, z1);
                }
                int gw = ground(level, x - 1, z);
                if (gw < top) {
                    quad(c, m, r, g, b, a, x0, gw + 1 - OUT, z1, x0, y1, z1,
                            x0, y1, z0, x0, gw + 1 - OUT, z0);
                }
                int ge = ground(level, x + 1, z);
                if (ge < top) {
                    quad(c, m, r, g, b, a, x1, ge + 1 - OUT, z0, x1, y1, z0,
                            x1, y1, z1, x1, ge + 1 - OUT, z1);
                }
            }
        }
        // Flushes the batched quads now, while this frame's buffer is current.
        buffers.endBatch(RenderType.debugQuads());
        pose.popPose();
    }

    private static final java.util.Map<Long, Integer> GROUND = new java.util.HashMap<>();
    private static long groundTick = Long.MIN_VALUE;

    /**
     * Gives the Y of the highest solid block in column (x, z), memoised per column.
     */
    private static int ground(ClientLevel level, int x, int z) {
        long now = level.getGameTime();
        // The cache resets on first use, when more than 20 ticks old, or when game time has gone
        // backwards, so block changes show up within about a second.
        if (groundTick == Long.MIN_VALUE || now - groundTick > 20 || now < groundTick) {
            GROUND.clear();
            groundTick = now;
        }
        // Packs x into the high 32 bits and z into the low 32 bits; the mask stops a negative z
        // sign-extending over x, so z = -1 adds 0xFFFFFFFF.
        return GROUND.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> {
            // Starts at one below the WORLD_SURFACE height, which is the top non-air block of the
            // column.
            net.minecraft.core.BlockPos.MutableBlockPos p =
                    new net.minecraft.core.BlockPos.MutableBlockPos(
                            x, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types
                                    .WORLD_SURFACE, x, z) - 1, z);
            // walk down past air, fluids, leaves and replaceable or non-colliding blocks
            while (p.getY() > level.getMinBuildHeight()) {
                var state = level.getBlockState(p);
                // Stops at the first block that is not air, fluid, leaves or replaceable and that
                // has a collision shape; if none is found, the minimum build height is returned.
                if (!state.isAir() && state.getFluidState().isEmpty()
                        && !state.is(net.minecraft.tags.BlockTags.LEAVES)
                        && !state.canBeReplaced()
                        && !state.getCollisionShape(level, p).isEmpty()) {
                    break;
                }
                p.move(net.minecraft.core.Direction.DOWN);
            }
            return p.getY();
        });
    }

    private static void quad(VertexConsumer c, Matrix4f m, int r, int g, int b, int a,
                             float... v) {
        for (int k = 0; k < 4; k++) {
            // Each call consumes 12 floats, read as x, y, z for four vertices in order.
            c.addVertex(m, v[k * 3], v[k * 3 + 1], v[k * 3 + 2])
                    .setColor(r, g, b, a);
        }
    }
}
