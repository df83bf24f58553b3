/*
 * Handles client events for Van Gogh visuals. Levitating players are drawn raised and bobbing,
 * using a Pre/Post pose push and pop that is paired through a flag in persistent data. Each client
 * tick rescans the chunks around the local player for sunflower upper halves, on a level change or
 * every 20 ticks, then eases each head's stored yaw toward the nearest Van Gogh player. After
 * entities are rendered, each tracked sunflower gets a rotated and tilted two-sided head quad
 * drawn from the block atlas. The static SUNFLOWERS, YAW and scannedLevel are filled by the tick
 * handler and read by the render handler.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.cyvitix.fate_tensura_addon.event.LevitationHandler;
import org.cyvitix.fate_tensura_addon.race.servant.vangogh.VanGoghRace;
import org.joml.Matrix4f;

/**
 * Client-side Van Gogh effects: the levitation float of players, and nearby
 * sunflower heads turning toward Van Gogh players.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class VanGoghClientEvents {

    /** Her floating height above her feet, in blocks. */
    public static final float FLOAT_HEIGHT = 0.3f;

    /** How far, in blocks, to look around her for sunflowers that need turning. */
    public static final int SCAN_RADIUS = 96;
    /** A sunflower only turns toward a Van Gogh player within this many blocks. */
    public static final double TURN_RANGE = 64.0;

    /**
     * Block-atlas sprite ids of the vanilla sunflower head textures.
     */
    private static final ResourceLocation FRONT = ResourceLocation.withDefaultNamespace("block/sunflower_front");
    private static final ResourceLocation BACK = ResourceLocation.withDefaultNamespace("block/sunflower_back");

    /** Upper halves of sunflowers near the player, refreshed by throttled scans. */
    private static final List<BlockPos> SUNFLOWERS = new ArrayList<>();
    /**
     * Current head yaw in radians per tracked position. The stored value is eased a little each
     * tick rather than set outright.
     */
    private static final Map<BlockPos, Float> YAW = new HashMap<>();
    /**
     * Compared by identity so that entering a different level forces an immediate rescan.
     */
    private static ClientLevel scannedLevel;

    private VanGoghClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Player player) || !LevitationHandler.isLevitating(player)) return;
        // Time in ticks including the partial tick. The bob has an amplitude of 0.06 blocks and a
        // period of 2π / 0.08, about 78.5 ticks, so the height offset swings between 0.24 and
        // 0.36.
        float t = player.tickCount + event.getPartialTick();
        // Marked so the matching pop happens in onRenderLivingPost.
        event.getPoseStack().pushPose();
        event.getPoseStack().translate(0, FLOAT_HEIGHT + 0.06 * Mth.sin(t * 0.08f), 0);
        // Post pops only when this flag is present, so the pop matches the push even if levitation
        // ends between the two events.
        player.getPersistentData().putBoolean("fate_levitation_pushed", true);
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        if (!(event.getEntity() instanceof Player player)
                || !player.getPersistentData().getBoolean("fate_levitation_pushed")) return;
        // Removed before popping so the next frame starts unflagged.
        player.getPersistentData().remove("fate_levitation_pushed");
        event.getPoseStack().popPose();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            // YAW is not cleared here; its stale entries are pruned by the retainAll at the end of
            // the next scan.
            SUNFLOWERS.clear();
            return;
        }
        // Rescan on level change or every second.
        if (level != scannedLevel || mc.player.tickCount % 20 == 0) {
            scannedLevel = level;
            scan(level, mc.player.blockPosition());
        }
        // Only Van Gogh players make them track.
        List<Player> vanGoghs = level.players().stream()
                .filter(VanGoghRace::isVanGogh)
                .map(p -> (Player) p)
                .toList();
        for (BlockPos pos : SUNFLOWERS) {
            float target = 0;
            Player nearest = null;
            // Starting at TURN_RANGE squared means only players strictly inside 64 blocks can win.
            // Squared distances avoid a square root.
            double best = TURN_RANGE * TURN_RANGE;
            for (Player p : vanGoghs) {
                double d = p.distanceToSqr(Vec3.atCenterOf(pos));
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            if (nearest != null) {
                // Yaw that faces the nearest Van Gogh player.
                target = (float) Math.atan2(-(nearest.getZ() - (pos.getZ() + 0.5)),
                        nearest.getX() - (pos.getX() + 0.5));
            }
            // A newly seen flower takes the target as its current yaw, so it starts already facing
            // and does not swing into place.
            float current = YAW.getOrDefault(pos, target);
            // Wraps the difference in degrees so the head takes the shorter way round. With
            // current 3.0 and target -3.0, the raw -6.0 rad is about -343.8°, which wraps to
            // 16.2°, or about 0.283 rad.
            float diff = Mth.wrapDegrees((target - current) * 57.295776F) * 0.017453292F;
            // Moving 15% of the remaining gap each tick approaches the target exponentially.
            YAW.put(pos, current + diff * 0.15f); // easing, not snapping
        }
    }

    private static void scan(ClientLevel level, BlockPos centre) {
        SUNFLOWERS.clear();
        // 96 >> 4 = 6 chunks, so the scan covers a 13 by 13 chunk square around the player's
        // chunk.
        int cr = SCAN_RADIUS >> 4;
        for (int cx = (centre.getX() >> 4) - cr; cx <= (centre.getX() >> 4) + cr; cx++) {
            for (int cz = (centre.getZ() >> 4) - cr; cz <= (centre.getZ() >> 4) + cr; cz++) {
                // Chunks the client has not loaded are skipped.
                if (!level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                LevelChunkSection[] sections = chunk.getSections();
                for (int i = 0; i < sections.length; i++) {
                    LevelChunkSection section = sections[i];
                    // The palette check lets sections that cannot hold a sunflower skip the
                    // 4096-block loop.
                    if (section.hasOnlyAir() || !section.maybeHas(s -> s.is(Blocks.SUNFLOWER))) continue;
                    // Turns the section index into the world Y of the section's bottom block.
                    int baseY = chunk.getSectionYFromSectionIndex(i) << 4;
                    for (int x = 0; x < 16; x++) {
                        for (int y = 0; y < 16; y++) {
                            for (int z = 0; z < 16; z++) {
                                BlockState state = section.getBlockState(x, y, z);
                                // Only the upper half carries the head.
                                if (state.is(Blocks.SUNFLOWER)
                                        && state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER) {
                                    SUNFLOWERS.add(new BlockPos((cx << 4) + x, baseY + y, (cz << 4) + z));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Drops yaw entries for flowers this scan did not find, so YAW cannot grow beyond the
        // tracked set.
        YAW.keySet().retainAll(SUNFLOWERS);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws once per frame, at the AFTER_ENTITIES stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || SUNFLOWERS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        Function<ResourceLocation, TextureAtlasSprite> atlas = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
        TextureAtlasSprite front = atlas.apply(FRONT);
        TextureAtlasSprite back = atlas.apply(BACK);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Every head goes into a single cutout, no-cull buffer over the block atlas, which is
        // flushed once by endBatch after the loop.
        RenderType type = RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);
        VertexConsumer consumer = buffers.getBuffer(type);

        for (BlockPos pos : SUNFLOWERS) {
            BlockState state = level.getBlockState(pos);
            // The list can be up to 20 ticks stale, so positions whose sunflower has gone are
            // skipped.
            if (!state.is(Blocks.SUNFLOWER)) continue;
            int light = LevelRenderer.getLightColor(level, pos);
            // The block's render offset is applied so the head stays on its offset stem.
            Vec3 offset = state.getOffset(level, pos);

            pose.pushPose();
            // The pose is camera-relative at this stage, so the camera position is subtracted; the
            // 0.5 adds place the head on the block's centre column.
            pose.translate(pos.getX() - cam.x + 0.5 + offset.x, pos.getY() - cam.y + offset.y,
                    pos.getZ() - cam.z + 0.5 + offset.z);
            // Only the head turns.
            pose.mulPose(Axis.YP.rotation(YAW.getOrDefault(pos, 0f)));

            // Tilt the head by 22.5 degrees about its centre, then shift it into place.
            pose.translate(0, 0.5, 0);
            // 1.0824 is 1 / cos(22.5°) (cos 22.5° ≈ 0.9239); it stretches the tilted quad back to
            // a full block of height.
            pose.mulPose(Axis.ZP.rotationDegrees(22.5f));
            pose.scale(1f, 1.0824f, 1f);
            pose.translate(0.1, -0.5, 0);

            // The front sprite faces +X at x = 0; the back sprite faces -X, drawn slightly behind
            // it.
            face(consumer, pose.last(), front, light, true);
            face(consumer, pose.last(), back, light, false);
            pose.popPose();
        }
        buffers.endBatch(type);
    }

    private static void face(VertexConsumer consumer, PoseStack.Pose last, TextureAtlasSprite sprite,
                      int light, boolean east) {
        Matrix4f m = last.pose();
        // The back face sits just behind the front one; a zero separation z-fights.
        float y0 = -1 / 16f, y1 = 15 / 16f, z0 = -7 / 16f, z1 = 7 / 16f;
        float u0 = sprite.getU0(), u1 = sprite.getU1(), v0 = sprite.getV0(), v1 = sprite.getV1();
        float nx = east ? 1 : -1;
        float x = east ? 0 : -0.01f;
        // The two faces use reversed vertex order, and u runs along z in opposite directions, so
        // each sprite reads unmirrored from its own side: seen from +X, z1 is on the left and gets
        // u0, and seen from -X, z0 is on the left and gets u0.
        if (east) {
            vertex(consumer, last, m, x, y1, z1, u0, v0, light, nx);
            vertex(consumer, last, m, x, y0, z1, u0, v1, light, nx);
            vertex(consumer, last, m, x, y0, z0, u1, v1, light, nx);
            vertex(consumer, last, m, x, y1, z0, u1, v0, light, nx);
        } else {
            vertex(consumer, last, m, x, y1, z0, u0, v0, light, nx);
            vertex(consumer, last, m, x, y0, z0, u0, v1, light, nx);
            vertex(consumer, last, m, x, y0, z1, u1, v1, light, nx);
            vertex(consumer, last, m, x, y1, z1, u1, v0, light, nx);
        }
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, Matrix4f m,
                        float x, float y, float z, float u, float v, int light, float nx) {
        // The normal is transformed by the pose along with the position.
        consumer.addVertex(m, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, 0, 0);
    }
}
