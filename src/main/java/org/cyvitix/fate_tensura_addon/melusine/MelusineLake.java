/*
 * Keeps one lake job per spiritual land in overworld saved data and turns each land into a murky
 * lake a chunk at a time. start builds a job from a seeded shape and queues the land's chunks
 * nearest the heart first, and extend queues chunks that still lack the lake biome. serverTick
 * pops one chunk per unfinished job and rebuilds it: it carves water, mud rims and swamp ground
 * column by column, plants trees, then fills the chunk with the lake biome and resends it. tick
 * runs per player and grants or strips transient bonuses through inOwnLake.
 */
package org.cyvitix.fate_tensura_addon.melusine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForgeMod;

import org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLands;

/**
 * Saved per-land lake jobs that repaint a land's chunks into the murky lake biome,
 * one chunk at a time, plus the bonuses the owner gets while inside their own lake.
 */
public final class MelusineLake extends SavedData {

    /**
     * The biome painted over every rebuilt chunk; extend also checks for it to tell whether a
     * chunk is already done.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "murky_lake"));

    /**
     * Fixed ids let apply update or remove the same modifier on every tick instead of stacking new
     * ones.
     */
    private static final ResourceLocation ATTACK_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "melusine_lake_attack");
    private static final ResourceLocation ARMOR_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "melusine_lake_armor");
    private static final ResourceLocation SWIM_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "melusine_lake_swim");

    /** One chunk every this many ticks. */
    public static final int CHUNK_EVERY = 3;

    /**
     * Everything needed to keep shaping one land's lake across ticks and restarts; all fields
     * except pending are written by start or load and then only read.
     */
    public static final class Job {
        UUID owner;
        /**
         * Packs the land's two coordinates into the high and low 32 bits, and doubles as the key
         * in lakes.
         */
        long region;
        BlockPos heart;
        /**
         * The Y of the water surface, shared by lake, rim and the shore mangroves so the whole
         * lake sits level.
         */
        int water;
        /** Average radius, and the phases that make each shore its own. */
        float radius;
        float s1;
        float s2;
        /** Chunks still to paint. */
        final List<Long> pending = new ArrayList<>();

        /**
         * A finished job stays in the map, so serverTick skips it cheaply and extend can refill
         * its queue later.
         */
        boolean done() {
            return pending.isEmpty();
        }

        /**
         * Two sine ripples at three and five lobes bend the base radius by up to 34 percent either
         * way; for example radius 20 gives a shore between about 13.2 and 26.8 blocks from the
         * heart depending on the angle.
         */
        float radius(double angle) {
            return radius * (1F + 0.22F * (float) Math.sin(s1 + 3 * angle)
                    + 0.12F * (float) Math.sin(s2 + 5 * angle));
        }

        public int pendingCount() {
            return pending.size();
        }

        public UUID ownerId() {
            return owner;
        }
    }

    /**
     * Keyed by region, so each land has at most one lake.
     */
    private final Map<Long, Job> lakes = new HashMap<>();

    /**
     * computeIfAbsent loads the stored data on first use or creates an empty instance, always from
     * the overworld's storage, whatever dimension the caller is in.
     */
    public static MelusineLake get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MelusineLake::new, MelusineLake::load, null),
                "fate_tensura_addon_melusine_lakes");
    }

    public Job of(long region) {
        return lakes.get(region);
    }

    /** Open a lake for an owner and queue the land it covers; an existing lake only changes owner. */
    public Job start(ServerLevel level, SpiritualLands.Land land, UUID owner) {
        // Re-opening a lake keeps its shape and queue, so the water level and shoreline never
        // shift under a change of owner.
        Job job = lakes.get(land.region());
        if (job != null) {
            job.owner = owner;
            setDirty();
            return job;
        }

        job = new Job();
        job.owner = owner;
        job.region = land.region();

        // Keyed off the region so the same land shapes the same lake.
        RandomSource roll = RandomSource.create(land.region() * 31L + 7L);
        BlockPos heart = land.heartPos(level);
        job.heart = heart;
        job.radius = 16 + roll.nextFloat() * 6;
        job.s1 = roll.nextFloat() * 6.28F;
        job.s2 = roll.nextFloat() * 6.28F;

        // Water level: the lowest ground on a ring just outside the shore,
        // clamped to between one and six blocks below the heart.
        int surface = Integer.MAX_VALUE;
        // Samples 32 evenly spaced angles two blocks beyond the wavy shore, taking the top solid
        // block of each column.
        for (int a = 0; a < 32; a++) {
            double t = a * Math.PI * 2 / 32;
            double d = job.radius(t) + 2;
            int x = heart.getX() + (int) Math.round(Math.cos(t) * d);
            int z = heart.getZ() + (int) Math.round(Math.sin(t) * d);
            surface = Math.min(surface, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1);
        }
        // For example, with the heart at Y 70, a lowest ring value of 62 gives water at 64, 68
        // gives 68, and 75 gives 69, so the surface never rises to the heart.
        job.water = Math.max(heart.getY() - 6, Math.min(surface, heart.getY() - 1));

        // Nearest the heart first.
        land.chunks().stream()
                .sorted((a, b) -> Double.compare(dist(new ChunkPos(a), heart), dist(new ChunkPos(b), heart)))
                .forEach(job.pending::add);

        lakes.put(land.region(), job);
        setDirty();
        return job;
    }

    /** Queue land chunks that are not pending yet and do not already carry the lake biome. */
    public int extend(ServerLevel level, SpiritualLands.Land land, Job job) {
        // Because rebuild fills a whole chunk with the lake biome, one sample at the chunk centre
        // is enough to tell a painted chunk.
        int added = 0;
        // Biome is sampled at sea level.
        int surface = QuartPos.fromBlock(level.getSeaLevel());
        for (long packed : land.chunks()) {
            // Skipping queued chunks keeps a chunk from being rebuilt twice in the same pass.
            if (job.pending.contains(packed)) {
                continue;
            }
            ChunkPos pos = new ChunkPos(packed);
            // Loads or generates the chunk if needed, so extending over a large land can be
            // costly.
            LevelChunk chunk = level.getChunk(pos.x, pos.z);
            if (!chunk.getNoiseBiome(QuartPos.fromBlock(pos.getMiddleBlockX()), surface,
                    QuartPos.fromBlock(pos.getMiddleBlockZ())).is(BIOME)) {
                job.pending.add(packed);
                added++;
            }
        }
        // Marks the data changed only when the queue actually grew.
        if (added > 0) {
            setDirty();
        }
        return added;
    }

    /**
     * Squared distance from the chunk's middle column; it serves only as a sort key, so the square
     * root is skipped.
     */
    private static double dist(ChunkPos chunk, BlockPos heart) {
        double dx = chunk.getMiddleBlockX() - heart.getX();
        double dz = chunk.getMiddleBlockZ() - heart.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Both checks must pass: the player must own the land in SpiritualLands and also be the job's
     * owner, since start can hand the lake to someone else.
     */
    public static boolean inOwnLake(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }
        SpiritualLands.Land land = SpiritualLands.at(level, player.blockPosition());
        if (land == null || !player.getUUID().equals(SpiritualLands.get(level.getServer()).owner(land))) {
            return false;
        }
        Job job = get(level.getServer()).of(land.region());
        return job != null && player.getUUID().equals(job.owner);
    }

    /**
     * Each unfinished lake paints one chunk every third tick, about 6.7 chunks a second at the
     * normal 20 ticks per second, and lakes advance side by side.
     */
    public static void serverTick(MinecraftServer server) {
        if (server.getTickCount() % CHUNK_EVERY != 0) {
            return;
        }
        MelusineLake data = get(server);
        ServerLevel level = server.overworld();
        for (Job job : data.lakes.values()) {
            if (job.done()) {
                continue;
            }
            long packed = job.pending.remove(0);
            ChunkPos pos = new ChunkPos(packed);
            // Seeding from chunk and region makes a given chunk's scatter repeat for the same
            // lake.
            rebuild(level, job, level.getChunk(pos.x, pos.z), RandomSource.create(packed ^ job.region));
            data.setDirty();
        }
    }

    /**
     * Classifies each of the 256 columns by its distance from the heart against the wavy radius at
     * that angle, then plants trees, then repaints the biome last so clients receive it after the
     * block changes.
     */
    private static void rebuild(ServerLevel level, Job job, LevelChunk chunk, RandomSource roll) {
        ChunkPos pos = chunk.getPos();
        List<BlockPos> forest = new ArrayList<>();
        List<BlockPos> shore = new ArrayList<>();

        // The region packs the land's two coordinates: high and low 32 bits.
        SpiritualLands.Land land = SpiritualLands.ofRegion(level,
                (int) (job.region >> 32), (int) job.region);

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = pos.getMinBlockX() + lx;
                int z = pos.getMinBlockZ() + lz;
                double dx = x - job.heart.getX();
                double dz = z - job.heart.getZ();
                double d = Math.sqrt(dx * dx + dz * dz);
                double radius = job.radius(Math.atan2(dz, dx));
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;

                // Inside the shape and well within the land: water; near the edge: rim; beyond: swamp.
                if (d < radius && inland(land, x, z)) {
                    lake(level, job, x, z, ground, d, radius, roll);
                } else if (d < radius + 4) {
                    rim(level, job, x, z, ground, roll);
                    // Only rim columns within 1.5 blocks of the shore can take a waterline
                    // mangrove.
                    if (d < radius + 1.5) {
                        shore.add(new BlockPos(x, job.water, z));
                    }
                } else {
                    BlockPos trunk = swamp(level, x, z, ground, roll);
                    if (trunk != null) {
                        forest.add(trunk);
                    }
                }
            }
        }

        Registry<ConfiguredFeature<?, ?>> features = level.registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE);
        // Up to four attempts, each picking a random swamp column (repeats possible); 60 percent
        // swamp oak, otherwise mangrove, placed on top of the redressed block.
        for (int i = 0; i < 4 && !forest.isEmpty(); i++) {
            BlockPos trunk = forest.get(roll.nextInt(forest.size()));
            Optional<? extends Holder<ConfiguredFeature<?, ?>>> tree = features.getHolder(
                    roll.nextFloat() < 0.6F ? TreeFeatures.SWAMP_OAK : TreeFeatures.MANGROVE);
            tree(level, tree, trunk.above(), roll);
        }

        // A few mangroves rooted at the waterline along the shore.
        for (int i = 0; i < 2 && !shore.isEmpty(); i++) {
            if (roll.nextFloat() < 0.6F) {
                tree(level, features.getHolder(TreeFeatures.MANGROVE), shore.get(roll.nextInt(shore.size())), roll);
            }
        }

        Holder<Biome> biome = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(BIOME);
        // The resolver ignores position, so every quart cell at every height gets the lake biome.
        chunk.fillBiomesFromNoise((qx, qy, qz, climate) -> biome,
                level.getChunkSource().randomState().sampler());
        // setUnsaved makes the chunk save with its new biomes; the resend pushes them to clients,
        // who would otherwise keep the old colours.
        chunk.setUnsaved(true);
        level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
    }

    /** True when all four points three blocks diagonally off the column lie in the land. */
    private static boolean inland(SpiritualLands.Land land, int x, int z) {
        // With no land resolved, no column counts as inland, so the chunk gets rim and swamp but
        // no open water.
        if (land == null) {
            return false;
        }
        for (int[] o : new int[][] { { 3, 3 }, { 3, -3 }, { -3, 3 }, { -3, -3 } }) {
            // Shifting right by 4 converts block to chunk coordinates and floors correctly for
            // negative values.
            if (!land.contains(new ChunkPos((x + o[0]) >> 4, (z + o[1]) >> 4))) {
                return false;
            }
        }
        return true;
    }

    private static void tree(ServerLevel level, Optional<? extends Holder<ConfiguredFeature<?, ?>>> tree,
            BlockPos at, RandomSource roll) {
        // An absent holder places nothing.
        tree.ifPresent(h -> h.value().place(level, level.getChunkSource().getGenerator(), roll, at));
    }

    /**
     * Blocks with negative destroy speed, such as bedrock, report below zero and are skipped.
     */
    private static boolean free(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Leave block entities and unbreakable blocks alone.
        return !state.hasBlockEntity() && state.getDestroySpeed(level, pos) >= 0;
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        if (free(level, pos)) {
            // UPDATE_CLIENTS sends the change to players without neighbour updates, so carved
            // water is placed but no neighbour updates are triggered.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    private static void lake(ServerLevel level, Job job, int x, int z, int ground, double d, double radius,
            RandomSource roll) {
        int surface = job.water;
        // Shallow at the rim, deeper toward the centre.
        int depth = 2 + (int) Math.round(4 * Math.pow(Math.max(0, 1 - d / radius), 0.6));

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Clears from just above the water up to one block above the old top, so at least one air
        // block sits over every water column.
        for (int y = surface + 1; y <= Math.max(ground + 1, surface + 1); y++) {
            set(level, at.set(x, y, z), Blocks.AIR.defaultBlockState());
        }
        for (int y = surface - depth + 1; y <= surface; y++) {
            set(level, at.set(x, y, z), Blocks.WATER.defaultBlockState());
        }
        // Bed is 55 percent mud, 25 percent clay, 20 percent gravel, placed just under the deepest
        // water block.
        float type = roll.nextFloat();
        set(level, at.set(x, surface - depth, z),
                (type < 0.55F ? Blocks.MUD : type < 0.8F ? Blocks.CLAY : Blocks.GRAVEL).defaultBlockState());

        // Occasional lily pads, never right at the centre.
        if (d > 3 && roll.nextFloat() < 0.07F) {
            set(level, at.set(x, surface + 1, z), Blocks.LILY_PAD.defaultBlockState());
        }
    }

    /**
     * Ground below the water level is built up with mud to it; ground above it is left high and
     * only its top block is redressed.
     */
    private static void rim(ServerLevel level, Job job, int x, int z, int ground, RandomSource roll) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Raise the ground up to the waterline.
        for (int y = ground + 1; y <= job.water; y++) {
            set(level, at.set(x, y, z), Blocks.MUD.defaultBlockState());
        }
        int top = Math.max(ground, job.water);
        set(level, at.set(x, top, z),
                (roll.nextFloat() < 0.6F ? Blocks.MUD : Blocks.MOSS_BLOCK).defaultBlockState());
        // Fern only on open air, so nothing above the rim is overwritten.
        if (roll.nextFloat() < 0.15F && level.isEmptyBlock(at.set(x, top + 1, z))) {
            set(level, at, Blocks.FERN.defaultBlockState());
        }
    }

    /** @return where a tree may root, or null where the ground was left alone or turned to water. */
    private static BlockPos swamp(ServerLevel level, int x, int z, int ground, RandomSource roll) {
        // Works on the top solid block of the column, the same height rebuild passed in.
        BlockPos at = new BlockPos(x, ground, z);
        BlockState state = level.getBlockState(at);
        if (!state.is(BlockTags.DIRT) && !state.is(Blocks.SAND) && !state.is(Blocks.GRAVEL)
                && !state.is(Blocks.SNOW_BLOCK)) {
            // Only dirt, sand, gravel and snow blocks are redressed.
            return null;
        }

        double value = noise(x, z);
        // Pools only form where the four neighbours are at the same height.
        boolean flat = true;
        // Compares each neighbour's top block to this one, so pools sit only in flat ground and do
        // not spill down slopes.
        for (int[] o : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
            flat &= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    x + o[0], z + o[1]) - 1 == ground;
        }

        if (value > 0.86 && flat) {
            // A small pool; no tree roots here.
            set(level, at, Blocks.WATER.defaultBlockState());
            // Clears grass or flowers standing on the new pool, leaving solid blocks above it.
            if (level.getBlockState(at.above()).canBeReplaced()) {
                set(level, at.above(), Blocks.AIR.defaultBlockState());
            }
            return null;
        }

        // For example, noise 0.25 gives mud, 0.5 gives podzol, and 0.74 gives grass.
        Block top = value < 0.30 ? Blocks.MUD : value < 0.45 ? Blocks.MOSS_BLOCK
                : value < 0.55 ? Blocks.PODZOL : Blocks.GRASS_BLOCK;
        set(level, at, top.defaultBlockState());

        BlockPos up = at.above();
        // A blocked space above still counts as a rooting spot but gets no scatter.
        if (!level.isEmptyBlock(up)) {
            return at;
        }
        float scatter = roll.nextFloat();
        // Cumulative odds: 10 percent short grass, 4 percent fern, 2 percent large fern, then
        // mushroom and orchid; a large-fern roll with no headroom falls through to the mushroom
        // branch.
        if (scatter < 0.10F) {
            set(level, up, Blocks.SHORT_GRASS.defaultBlockState());
        } else if (scatter < 0.14F) {
            set(level, up, Blocks.FERN.defaultBlockState());
        } else if (scatter < 0.16F && level.isEmptyBlock(up.above())) {
            DoublePlantBlock.placeAt(level, Blocks.LARGE_FERN.defaultBlockState(), up, Block.UPDATE_CLIENTS);
        } else if (scatter < 0.17F) {
            set(level, up, Blocks.BROWN_MUSHROOM.defaultBlockState());
        } else if (scatter < 0.175F && top != Blocks.MUD) {
            set(level, up, Blocks.BLUE_ORCHID.defaultBlockState());
        }
        return at;
    }

    private static double noise(int x, int z) {
        // Three waves bounded by 1, 0.6 and 0.4 keep v within −2 to 2; for example at (0, 0) v =
        // 0.6 × sin 1.3 + 0.4 ≈ 0.978, giving about 0.74.
        double v = Math.sin(x * 0.21) * Math.cos(z * 0.17)
                + 0.6 * Math.sin((x + z) * 0.09 + 1.3)
                + 0.4 * Math.cos((x - z) * 0.31);
        // Maps v onto 0 to 1; the clamp only guards the ends of that range.
        return Math.max(0, Math.min(1, 0.5 + v / 4));
    }

    /**
     * Called per player each tick; modifiers are transient and re-added or removed every call, so
     * leaving the lake drops them on the next call.
     */
    public static void tick(ServerPlayer player, boolean mastered) {
        boolean in = inOwnLake(player);
        // ADD_MULTIPLIED_TOTAL scales the final attack by 1.25 when mastered, otherwise 1.15;
        // armor gains a flat 6 or 4.
        apply(player.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK_ID, in, mastered ? 0.25 : 0.15,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        apply(player.getAttribute(Attributes.ARMOR), ARMOR_ID, in, mastered ? 6 : 4,
                AttributeModifier.Operation.ADD_VALUE);
        // Amount 1 on ADD_MULTIPLIED_BASE adds the base value once more, doubling base swim speed.
        apply(player.getAttribute(NeoForgeMod.SWIM_SPEED), SWIM_ID, in, 1,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        if (in) {
            // 60 ticks, refreshed each call, so breathing lasts about three seconds after the
            // owner leaves.
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, true, false, true));
        }
    }

    private static void apply(AttributeInstance attribute, ResourceLocation id, boolean in, double amount,
            AttributeModifier.Operation op) {
        // Some players or setups may lack an attribute; those bonuses are simply skipped.
        if (attribute == null) {
            return;
        }
        if (in) {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        } else {
            attribute.removeModifier(id);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Job job : lakes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Owner", job.owner);
            entry.putLong("Region", job.region);
            entry.putLong("Heart", job.heart.asLong());
            entry.putInt("Water", job.water);
            entry.putFloat("Radius", job.radius);
            entry.putFloat("S1", job.s1);
            entry.putFloat("S2", job.s2);
            // Pending is stored in queue order so serverTick resumes from the same chunk after a
            // restart.
            entry.put("Pending", new LongArrayTag(job.pending));
            list.add(entry);
        }
        tag.put("Lakes", list);
        return tag;
    }

    private static MelusineLake load(CompoundTag tag, HolderLookup.Provider registries) {
        MelusineLake data = new MelusineLake();
        // Type 10 is the NBT id for compound tags; any entry of another type is ignored.
        for (Tag t : tag.getList("Lakes", 10)) {
            CompoundTag entry = (CompoundTag) t;
            Job job = new Job();
            job.owner = entry.getUUID("Owner");
            job.region = entry.getLong("Region");
            job.heart = BlockPos.of(entry.getLong("Heart"));
            job.water = entry.getInt("Water");
            job.radius = entry.getFloat("Radius");
            job.s1 = entry.getFloat("S1");
            job.s2 = entry.getFloat("S2");
            for (long packed : entry.getLongArray("Pending")) {
                job.pending.add(packed);
            }
            // Entries are re-keyed by their stored region, matching how start keys new jobs.
            data.lakes.put(job.region, job);
        }
        return data;
    }
}
