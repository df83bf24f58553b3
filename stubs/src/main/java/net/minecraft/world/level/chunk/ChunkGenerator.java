// Stand-in for Minecraft's ChunkGenerator: a level's generator (the stand-in generates no terrain), with the biome
// source the level's chunks take their biomes from (plains everywhere) and the structure step of the data-pack
// structure sets.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    private final BiomeSource biomeSource;

    public ChunkGenerator() {
        this.biomeSource = new BiomeSource(plains());
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /**
     * The height the terrain reaches at (x, z): the generator makes none, so over a level that of the level's own
     * blocks, else the bottom of the world.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return level instanceof Level l ? l.getHeight(type, x, z) : level.getMinBuildHeight();
    }

    /**
     * The structure step of a chunk, run when it is first loaded: each structure set whose placement picks the chunk
     * starts the structure chosen there, if it finds a spot; its start is recorded and its pieces are placed.
     */
    public void createStructures(ServerLevel level, ChunkPos chunk) {
        for (StructureSet set : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
            StructureStart start = startFor(level, set, chunk);
            if (start == null) continue;
            level.getChunkSource().addStart(chunk, start);
            BoundingBox box = start.getBoundingBox();
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                    ChunkPos in = new ChunkPos(cx, cz);
                    start.placeInChunk(level, level.structureManager(), this, RandomSource.create(level.getSeed() ^ in.toLong() * 31L),
                            new BoundingBox(in.getMinBlockX(), level.getMinBuildHeight(), in.getMinBlockZ(),
                                    in.getMaxBlockX(), level.getMaxBuildHeight(), in.getMaxBlockZ()), in);
                }
            }
        }
    }

    /**
     * The start the set would have in the chunk (pieces laid out, none placed), or null where its placement does not
     * pick the chunk or the structure chosen there finds no spot. The stand-in has one biome everywhere and reads no
     * dimension's generator, so structures are generated in the overworld only (the data's structures ask for
     * overworld biomes and the add-on's own dimensions are void).
     */
    private StructureStart startFor(ServerLevel level, StructureSet set, ChunkPos chunk) {
        if (level.dimension() != Level.OVERWORLD || !set.placement().isStructureChunk(level.getSeed(), chunk)) return null;
        RandomSource random = RandomSource.create(level.getSeed() ^ chunk.toLong() ^ set.placement().salt());
        Structure structure = set.pick(random).value();
        return structure.generate(new Structure.GenerationContext(this, level.getChunkSource().randomState(), random, chunk, level));
    }

    /**
     * The nearest start of one of the structures within radius chunks of pos, with the structure found: the
     * candidate chunks of every set holding one of them, nearest first, are asked for the start they have (a chunk
     * already generated) or would have; the answer is the middle of the start's box. Known structures are not
     * skipped (the callers ask for none to be).
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                     BlockPos pos, int radius, boolean skipKnownStructures) {
        ChunkPos from = new ChunkPos(pos);
        List<Map.Entry<ChunkPos, StructureSet>> candidates = new ArrayList<>();
        for (StructureSet set : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
            if (set.structures().stream().noneMatch(e -> holderOf(structures, e.structure().value()) != null)) continue;
            int spacing = set.placement().spacing();
            for (int rx = Math.floorDiv(from.x - radius, spacing); rx <= Math.floorDiv(from.x + radius, spacing); rx++) {
                for (int rz = Math.floorDiv(from.z - radius, spacing); rz <= Math.floorDiv(from.z + radius, spacing); rz++) {
                    ChunkPos c = set.placement().candidate(level.getSeed(), rx, rz);
                    if (Math.abs(c.x - from.x) <= radius && Math.abs(c.z - from.z) <= radius) candidates.add(Map.entry(c, set));
                }
            }
        }
        candidates.sort(Comparator.comparingDouble(e -> Math.pow(e.getKey().getMiddleBlockX() - pos.getX(), 2)
                + Math.pow(e.getKey().getMiddleBlockZ() - pos.getZ(), 2)));
        for (Map.Entry<ChunkPos, StructureSet> c : candidates) {
            ServerChunkCache chunks = level.getChunkSource();
            List<StructureStart> starts = chunks.isGenerated(c.getKey()) ? chunks.getStarts(c.getKey())
                    : Stream.ofNullable(startFor(level, c.getValue(), c.getKey())).toList();
            for (StructureStart start : starts) {
                Holder<Structure> found = holderOf(structures, start.getStructure());
                if (found != null) return Pair.of(start.getBoundingBox().getCenter(), found);
            }
        }
        return null;
    }

    private static Holder<Structure> holderOf(HolderSet<Structure> structures, Structure structure) {
        for (Holder<Structure> h : structures) if (h.value() == structure) return h;
        return null;
    }

    /** The plains biome from the biome registry, registered there if nothing put it there yet. */
    private static synchronized Holder<Biome> plains() {
        Registry<Biome> biomes = BuiltInRegistries.registry(Registries.BIOME);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("plains");
        return biomes.getHolder(id).<Holder<Biome>>map(h -> h)
                .orElseGet(() -> Registry.registerForHolder(biomes, id, new Biome(0.8F)));
    }
}
