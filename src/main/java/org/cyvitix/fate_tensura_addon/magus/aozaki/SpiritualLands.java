package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.morgan.SpiritVeins;
import org.jetbrains.annotations.Nullable;

/**
 * The spiritual lands of the overworld.
 *
 * <p>Lands are not stored; each one is recomputed on demand from the world seed and its region
 * coordinates, and cached per seed. Only the claims on them are persisted: the owner of each
 * claimed region and the name each owner gave.
 *
 * <p>A land grows from a heart chunk by flood-filling chunks of the heart's biome, crossing short
 * runs of river, ocean or beach chunks, which are taken into the land when flanked by it.
 */
public final class SpiritualLands extends SavedData {

    /** Region size in chunks; each region holds at most one land. */
    public static final int REGION = 48;

    /** A tract grows at most this many chunks from its heart. */
    public static final int RADIUS = 8;

    /** Fraction of regions that hold a land. */
    private static final float CHANCE = 0.45F;

    /** Smallest number of ground chunks a land needs. */
    private static final int MIN_CHUNKS = 12;

    /** Most water chunks crossed in a row while growing a land. */
    private static final int WATER_GAP = 3;

    /**
     * Mixed into each region's seed. Changing it moves every land, and stored claims, which are
     * keyed by region, would then cover different ground.
     */
    private static final long SALT = 0xa02ac15eL;

    /** A land, keyed by the region it was generated from. */
    public record Land(long region, ChunkPos heart, ResourceKey<Biome> biome, Set<Long> chunks) {
        public boolean contains(ChunkPos pos) {
            return this.chunks.contains(pos.toLong());
        }

        /** The surface position at the middle of the heart chunk. */
        public BlockPos heartPos(ServerLevel level) {
            int x = this.heart.getMiddleBlockX();
            int z = this.heart.getMiddleBlockZ();
            return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        }
    }

    /**
     * Static and shared by every level, and cleared when the seed changes. Empty Optionals record
     * regions with no land so they are not generated again.
     */
    private static final Map<Long, Optional<Land>> CACHE = new ConcurrentHashMap<>();
    private static long cacheSeed;

    /** Who holds each claimed spot. */
    private final Map<Long, UUID> owners = new HashMap<>();

    /** The name each owner gave. */
    private final Map<UUID, String> names = new HashMap<>();

    public static SpiritualLands get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(
                SpiritualLands::new, SpiritualLands::load, null), "fate_tensura_addon_spiritual_lands");
    }

    /**
     * rx fills the high 32 bits and rz the low 32. The mask stops a negative rz from
     * sign-extending over rx: regionKey(1, -1) = 0x00000001FFFFFFFF.
     */
    public static long regionKey(int rx, int rz) {
        return ((long) rx << 32) | ((long) rz & 0xffffffffL);
    }

    /** The land containing {@code pos}, if any. */
    @Nullable
    public static Land at(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server) || server.dimension() != Level.OVERWORLD) return null;
        ChunkPos chunk = new ChunkPos(pos);
        // floorDiv sends chunk -1 to region -1, not 0. Lands never leave their region, so only
        // this one region needs checking.
        Land land = ofRegion(server, Math.floorDiv(chunk.x, REGION), Math.floorDiv(chunk.z, REGION));
        return land != null && land.contains(chunk) ? land : null;
    }

    /** The region's land, or {@code null}. Cached per seed. */
    @Nullable
    public static Land ofRegion(ServerLevel level, int rx, int rz) {
        long seed = level.getSeed();
        if (seed != cacheSeed) {
            CACHE.clear();
            cacheSeed = seed;
        }
        // Dead regions hold no land.
        if (SpiritVeins.deadLand(level.getServer(), regionKey(rx, rz))) return null;
        return CACHE.computeIfAbsent(regionKey(rx, rz), k -> Optional.ofNullable(generate(level, rx, rz))).orElse(null);
    }

    /** The nearest land to {@code pos}, searching {@code regions} regions out. */
    @Nullable
    public static Land nearest(ServerLevel level, BlockPos pos, int regions, Predicate<Land> filter) {
        ChunkPos chunk = new ChunkPos(pos);
        int rx = Math.floorDiv(chunk.x, REGION);
        int rz = Math.floorDiv(chunk.z, REGION);
        Land best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -regions; dx <= regions; dx++) {
            for (int dz = -regions; dz <= regions; dz++) {
                Land land = ofRegion(level, rx + dx, rz + dz);
                if (land == null || !filter.test(land)) continue;
                double d = land.heart.getMiddleBlockPosition(pos.getY()).distSqr(pos);
                if (d < bestDist) {
                    bestDist = d;
                    best = land;
                }
            }
        }
        return best;
    }

    @Nullable
    private static Land generate(ServerLevel level, int rx, int rz) {
        // Depends only on the seed and the region, so the same land comes back after the cache is
        // cleared or the server restarts.
        RandomSource random = RandomSource.create(level.getSeed() ^ SALT ^ (rx * 341873128712L + rz * 132897987541L));
        if (random.nextFloat() > CHANCE) return null;

        // The heart lies in the inner part of the region.
        ChunkPos heart = new ChunkPos(rx * REGION + 8 + random.nextInt(REGION - 16),
                rz * REGION + 8 + random.nextInt(REGION - 16));

        Holder<Biome> centre = biome(level, heart);
        // A land stores a biome key, so a heart biome without a key cannot be used.
        if (centre.is(BiomeTags.IS_OCEAN) || centre.is(BiomeTags.IS_RIVER)
                || centre.unwrapKey().isEmpty()) return null;

        // Flood-fill chunks sharing the heart's biome; water chunks may be crossed up to
        // WATER_GAP in a row, tracked in "wet" as the length of the current run.
        Set<Long> chunks = new HashSet<>();
        Set<Long> water = new HashSet<>();
        Map<Long, Integer> wet = new HashMap<>();
        ArrayDeque<ChunkPos> open = new ArrayDeque<>();
        open.add(heart);
        chunks.add(heart.toLong());
        while (!open.isEmpty()) {
            ChunkPos at = open.poll();
            // The number of water chunks crossed in a row to reach this chunk. Ground chunks have
            // 0.
            int run = wet.getOrDefault(at.toLong(), 0);
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                ChunkPos next = new ChunkPos(at.x + d[0], at.z + d[1]);
                long key = next.toLong();
                if (Math.abs(next.x - heart.x) > RADIUS || Math.abs(next.z - heart.z) > RADIUS
                        || chunks.contains(key)) continue;
                Holder<Biome> b = biome(level, next);
                if (b.equals(centre)) {
                    chunks.add(key);
                    wet.remove(key);
                    open.add(next);
                } else if (run < WATER_GAP && (b.is(BiomeTags.IS_RIVER) || b.is(BiomeTags.IS_OCEAN)
                        || b.is(BiomeTags.IS_BEACH)) && (!wet.containsKey(key) || wet.get(key) > run + 1)) {
                    water.add(key);
                    wet.put(key, run + 1);
                    open.add(next);
                }
            }
        }
        // Only chunks of the heart's biome count toward MIN_CHUNKS. Water taken in below does not.
        int ground = chunks.size();
        if (ground < MIN_CHUNKS) return null;

        // Take in water chunks touching the land on two sides or banked by it along an axis,
        // repeating until nothing more is added.
        boolean grew = true;
        // Repeats because a newly added water chunk can give a neighbour its second side. Water
        // never reached by the fill is never added.
        while (grew) {
            grew = false;
            for (long key : water) {
                if (chunks.contains(key)) continue;
                ChunkPos w = new ChunkPos(key);
                int sides = 0;
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                    if (chunks.contains(ChunkPos.asLong(w.x + d[0], w.z + d[1]))) sides++;
                if (sides >= 2 || bank(chunks, w, 1, 0) || bank(chunks, w, 0, 1)) {
                    chunks.add(key);
                    grew = true;
                }
            }
        }
        return new Land(regionKey(rx, rz), heart, centre.unwrapKey().get(), Set.copyOf(chunks));
    }

    /** Whether land lies within WATER_GAP chunks of w on both sides along the given axis. */
    private static boolean bank(Set<Long> chunks, ChunkPos w, int dx, int dz) {
        boolean plus = false;
        boolean minus = false;
        for (int k = 1; k <= WATER_GAP; k++) {
            plus |= chunks.contains(ChunkPos.asLong(w.x + dx * k, w.z + dz * k));
            minus |= chunks.contains(ChunkPos.asLong(w.x - dx * k, w.z - dz * k));
        }
        return plus && minus;
    }

    private static Holder<Biome> biome(ServerLevel level, ChunkPos chunk) {
        ServerChunkCache source = level.getChunkSource();
        // Samples the generator's noise at sea level + 8 in the chunk middle rather than reading a
        // loaded chunk, so lands can be worked out for chunks not yet generated.
        int y = level.getSeaLevel() + 8;
        return source.getGenerator().getBiomeSource().getNoiseBiome(
                QuartPos.fromBlock(chunk.getMiddleBlockX()), QuartPos.fromBlock(y),
                QuartPos.fromBlock(chunk.getMiddleBlockZ()), source.randomState().sampler());
    }

    /** Who holds {@code land}, if anyone. */
    @Nullable
    public UUID owner(Land land) {
        return this.owners.get(land.region);
    }

    /** What the holder calls it, defaulting to the holder's UUID. */
    public String ownerName(Land land) {
        UUID owner = this.owners.get(land.region);
        // An unclaimed land gives an empty name.
        return owner == null ? "" : this.names.getOrDefault(owner, owner.toString());
    }

    /** The region key of the land this player holds, if any. One land to a player. */
    @Nullable
    public Long landOf(UUID player) {
        // A linear scan. claim keeps each player to at most one region, so the first match is the
        // only one.
        for (Map.Entry<Long, UUID> e : this.owners.entrySet())
            if (e.getValue().equals(player)) return e.getKey();
        return null;
    }

    /** The land this player holds, resolved. */
    @Nullable
    public Land landOf(ServerLevel overworld, UUID player) {
        Long region = landOf(player);
        // Splits the key the way regionKey packs it: the high half is rx, the low half is rz.
        return region == null ? null
                : ofRegion(overworld, (int) (region >> 32), (int) (long) region);
    }

    /** Give it up. */
    public void release(Land land) {
        if (this.owners.remove(land.region) != null) this.setDirty();
    }

    public void claim(Land land, UUID player, String name) {
        // Drops the player's earlier claim first. Claiming a land someone else holds replaces that
        // holder.
        this.owners.values().removeIf(player::equals);
        this.owners.put(land.region, player);
        this.names.put(player, name);
        this.setDirty();
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        this.owners.forEach((region, owner) -> {
            CompoundTag e = new CompoundTag();
            e.putLong("region", region);
            e.putUUID("owner", owner);
            // Names are saved only alongside claims, so the name of a player with no land is lost
            // on reload.
            e.putString("name", this.names.getOrDefault(owner, ""));
            list.add(e);
        });
        tag.put("claims", list);
        return tag;
    }

    private static SpiritualLands load(CompoundTag tag, HolderLookup.Provider registries) {
        SpiritualLands data = new SpiritualLands();
        // 10 is the NBT type id for compound tags.
        for (Tag t : tag.getList("claims", 10)) {
            CompoundTag e = (CompoundTag) t;
            UUID owner = e.getUUID("owner");
            data.owners.put(e.getLong("region"), owner);
            data.names.put(owner, e.getString("name"));
        }
        return data;
    }
}
