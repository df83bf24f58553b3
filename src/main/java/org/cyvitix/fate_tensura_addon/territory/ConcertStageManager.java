/*
 * Keeps one concert stage per owner UUID in saved data held by the overworld, so a single instance
 * serves every dimension. startBuild clears the site and queues the blueprint's world-placed parts
 * as a Job. The tick handler then places up to six parts per tick and, once the queue is empty,
 * calls complete to register the stage. Registered stages feed a per-dimension set of protected
 * positions that the break and explosion handlers check. Every fifth tick, fire around each stage
 * is removed. Jobs sit in a static map outside the saved data, so save never writes unfinished
 * builds and they are dropped when the server stops.
 */
package org.cyvitix.fate_tensura_addon.territory;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks each player's concert stage, builds it a few blocks per tick, reports the
 * territory tier for standing near it, and protects the built blocks from breaking,
 * explosions and fire.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public class ConcertStageManager extends SavedData {

    /**
     * Parts placed per job on each tick; a job of 100 parts takes 17 ticks, 16 full batches of six
     * and then four.
     */
    private static final int BLOCKS_PER_TICK = 6;
    /**
     * Fire removal runs only on ticks whose count divides by this, so every fifth server tick.
     */
    private static final int FIRE_CHECK_INTERVAL = 5;
    private static final String DATA_NAME = "fate_tensura_addon_concert_stages";

    /**
     * center() and parts() recompute world positions from origin, front and tier on every call,
     * and parts() returns a new list each time.
     */
    public record Stage(UUID owner, ResourceKey<Level> dimension, BlockPos origin, Direction front, int tier) {
        public BlockPos center() {
            return ConcertStage.center(origin, front, tier);
        }

        public List<ConcertStage.Part> parts() {
            return ConcertStage.placed(origin, front, tier);
        }
    }

    /**
     * remaining holds world-placed parts, polled from the front so blocks go down in blueprint
     * order, foundation first.
     */
    private record Job(Stage stage, Queue<ConcertStage.Part> remaining) {}

    private final Map<UUID, Stage> stages = new HashMap<>();
    /**
     * Derived cache of every registered stage's part positions, grouped by dimension; it is not
     * saved, and load rebuilds it.
     */
    private final Map<ResourceKey<Level>, Set<BlockPos>> protectedBlocks = new HashMap<>();
    /**
     * Keyed by owner, so a second startBuild for the same owner replaces the earlier job.
     */
    private static final Map<UUID, Job> jobs = new HashMap<>();

    /**
     * Loads the stored instance through load, or creates an empty one when none exists.
     */
    public static ConcertStageManager get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ConcertStageManager::new, ConcertStageManager::load),
                DATA_NAME
        );
    }

    @Nullable
    public Stage getStage(UUID owner) {
        return stages.get(owner);
    }

    public static boolean isBuilding(UUID owner) {
        return jobs.containsKey(owner);
    }

    /**
     * 0 = outside your own stage's territory, otherwise the tier of your stage.
     */
    public int territoryTier(Entity entity) {
        Stage stage = stages.get(entity.getUUID());
        // Only the entity's own stage counts, and only while it is in that stage's dimension.
        if (stage == null || entity.level().dimension() != stage.dimension()) return 0;
        double radius = ConcertStage.territoryRadius(stage.tier());
        // Compares squared distance to the middle of the center block; tier 1 gives radius 24, so
        // anything within 576 squared returns 1.
        return stage.center().distToCenterSqr(entity.position()) <= radius * radius ? stage.tier() : 0;
    }

    public void startBuild(ServerLevel level, UUID owner, BlockPos origin, Direction front, int tier) {
        // Clear the interior volume, then any part position above the base layer.
        for (BlockPos pos : ConcertStage.clearance(origin, front, tier)) {
            // Destroying with drops gives back cleared blocks as items.
            if (!level.getBlockState(pos).isAir()) level.destroyBlock(pos, true);
        }
        for (ConcertStage.Part part : ConcertStage.placed(origin, front, tier)) {
            // Offsets from placed are already world positions, and rotation keeps Y, so the
            // blueprint's base layer sits exactly at origin Y and is left in place.
            if (part.offset().getY() != origin.getY() && !level.getBlockState(part.offset()).isAir()) {
                level.destroyBlock(part.offset(), true);
            }
        }
        Stage stage = new Stage(owner, level.dimension(), origin, front, tier);
        // The stage is neither registered nor protected until its job empties and complete runs.
        jobs.put(owner, new Job(stage, new ArrayDeque<>(stage.parts())));
    }

    public void dismantle(ServerLevel level, UUID owner) {
        // The stage leaves the protected set before its blocks are cleared.
        Stage stage = stages.remove(owner);
        if (stage == null) return;
        rebuildProtection();
        setDirty();
        List<ConcertStage.Part> parts = stage.parts();
        // Goes in reverse build order, so lanterns and instruments added last are removed before
        // the blocks they hang from or stand on; blocks are set straight to air without drops.
        for (int i = parts.size() - 1; i >= 0; i--) {
            level.setBlock(parts.get(i).offset(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private void complete(MinecraftServer server, Stage stage) {
        // Replaces any earlier stage of the same owner; recomputing protection from all stages
        // then frees the old positions.
        stages.put(stage.owner(), stage);
        rebuildProtection();
        setDirty();
        ServerLevel level = server.getLevel(stage.dimension());
        if (level != null) {
            BlockPos c = stage.center();
            level.sendParticles(ParticleTypes.NOTE, c.getX() + 0.5, c.getY() + 2, c.getZ() + 0.5, 30, 4.0, 2.0, 3.0, 1.0);
            level.playSound(null, c, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.5F, 0.8F);
        }
    }

    /**
     * Recomputes from scratch, so a position shared by two stages stays protected while either one
     * remains.
     */
    private void rebuildProtection() {
        protectedBlocks.clear();
        for (Stage stage : stages.values()) {
            Set<BlockPos> set = protectedBlocks.computeIfAbsent(stage.dimension(), key -> new HashSet<>());
            for (ConcertStage.Part part : stage.parts()) set.add(part.offset());
        }
    }

    private boolean isProtected(Level level, BlockPos pos) {
        Set<BlockPos> set = protectedBlocks.get(level.dimension());
        return set != null && set.contains(pos);
    }

    private void extinguish(MinecraftServer server) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (Stage stage : stages.values()) {
            ServerLevel level = server.getLevel(stage.dimension());
            if (level == null) continue;
            // Bounding box of the stage's parts, rebuilt on each pass because parts() is
            // recomputed.
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (ConcertStage.Part part : stage.parts()) {
                BlockPos p = part.offset();
                minX = Math.min(minX, p.getX());
                minY = Math.min(minY, p.getY());
                minZ = Math.min(minZ, p.getZ());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
                maxZ = Math.max(maxZ, p.getZ());
            }
            // Skips stages whose box plus a one-block margin is not loaded, so the scan does not
            // load chunks.
            if (!level.hasChunksAt(minX - 1, minZ - 1, maxX + 1, maxZ + 1)) continue;
            // Scans one block past the box on each horizontal side and one above the roof, but not
            // below the foundation.
            for (int x = minX - 1; x <= maxX + 1; x++)
                for (int y = minY; y <= maxY + 1; y++)
                    for (int z = minZ - 1; z <= maxZ + 1; z++) {
                        cursor.set(x, y, z);
                        if (level.getBlockState(cursor).getBlock() instanceof BaseFireBlock) {
                            level.removeBlock(cursor, false);
                        }
                    }
        }
    }

    // ---- Events --------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        // Placed before the early return so fire is still cleared when nothing is being built.
        if (server.getTickCount() % FIRE_CHECK_INTERVAL == 0) {
            get(server).extinguish(server);
        }

        if (jobs.isEmpty()) return;
        Iterator<Map.Entry<UUID, Job>> it = jobs.entrySet().iterator();
        while (it.hasNext()) {
            Job job = it.next().getValue();
            ServerLevel level = server.getLevel(job.stage().dimension());
            // A job whose dimension is unavailable is discarded, leaving any blocks it already
            // placed unregistered and unprotected.
            if (level == null) {
                it.remove();
                continue;
            }
            for (int i = 0; i < BLOCKS_PER_TICK && !job.remaining().isEmpty(); i++) {
                ConcertStage.Part part = job.remaining().poll();
                level.setBlock(part.offset(), part.state(), Block.UPDATE_ALL);
                // Particle and sound only for the first block of each batch, giving one effect per
                // job per tick.
                if (i == 0) {
                    level.sendParticles(ParticleTypes.NOTE, part.offset().getX() + 0.5, part.offset().getY() + 1.0, part.offset().getZ() + 0.5, 1, 0.2, 0.2, 0.2, 1.0);
                    level.playSound(null, part.offset(), part.state().getSoundType().getPlaceSound(), SoundSource.BLOCKS, 0.6F, 1.0F);
                }
            }
            if (job.remaining().isEmpty()) {
                // Removed through the iterator, which is the only way to drop an entry while
                // iterating jobs.
                it.remove();
                get(server).complete(server, job.stage());
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // jobs is static and would otherwise carry over into a later server started in the same
        // process.
        jobs.clear();
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Cancels any break of a registered stage position, the owner's included.
        if (event.getLevel() instanceof ServerLevel level && get(level.getServer()).isProtected(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ConcertStageManager manager = get(level.getServer());
            // Only protected positions leave the affected list, so the rest of the explosion still
            // happens.
            event.getAffectedBlocks().removeIf(pos -> manager.isProtected(level, pos));
        }
    }

    // ---- Persistence ---------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Stage stage : stages.values()) {
            CompoundTag s = new CompoundTag();
            s.putUUID("Owner", stage.owner());
            s.putString("Dimension", stage.dimension().location().toString());
            s.put("Origin", NbtUtils.writeBlockPos(stage.origin()));
            s.putString("Front", stage.front().getName());
            s.putInt("Tier", stage.tier());
            list.add(s);
        }
        tag.put("Stages", list);
        return tag;
    }

    private static ConcertStageManager load(CompoundTag tag, HolderLookup.Provider registries) {
        ConcertStageManager manager = new ConcertStageManager();
        // 10 is the NBT compound tag type, so only compound entries are read.
        for (Tag t : tag.getList("Stages", 10)) {
            CompoundTag s = (CompoundTag) t;
            BlockPos origin = NbtUtils.readBlockPos(s, "Origin").orElse(null);
            Direction front = Direction.byName(s.getString("Front"));
            // An entry with an unreadable origin or an unknown facing is skipped instead of
            // failing the whole load.
            if (origin == null || front == null) continue;
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(s.getString("Dimension")));
            // Tier is raised to at least 1 here; ConcertStage also clamps it to at most TIERS when
            // picking a blueprint.
            Stage stage = new Stage(s.getUUID("Owner"), dimension, origin, front, Math.max(1, s.getInt("Tier")));
            manager.stages.put(stage.owner(), stage);
        }
        manager.rebuildProtection();
        return manager;
    }
}
