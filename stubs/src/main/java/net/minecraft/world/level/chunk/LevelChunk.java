// Stand-in for Minecraft's LevelChunk: a 16-wide column of a level holding block states and block entities.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Holder<Biome>[] biomes;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        @SuppressWarnings("unchecked")
        Holder<Biome>[] cells = new Holder[4 * 4 * (level.getHeight() >> 2)];
        this.biomes = cells;
    }

    private int biomeIndex(int quartX, int quartY, int quartZ) {
        int qy = Math.max(0, Math.min((level.getHeight() >> 2) - 1, quartY - (level.getMinBuildHeight() >> 2)));
        return (qy << 4) | ((quartZ & 3) << 2) | (quartX & 3);
    }

    /** The biome of the quart cell (block coordinates / 4) in this chunk; cells never set come from the generator. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        Holder<Biome> b = biomes[biomeIndex(quartX, quartY, quartZ)];
        return b != null ? b : level.getGenerator().getBiomeSource().getNoiseBiome(quartX, quartY, quartZ, null);
    }

    /** Sets every quart cell of the chunk to what the resolver picks for it. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int minQx = pos.x << 2, minQz = pos.z << 2, minQy = level.getMinBuildHeight() >> 2;
        for (int qy = 0; qy < level.getHeight() >> 2; qy++) {
            for (int qz = 0; qz < 4; qz++) for (int qx = 0; qx < 4; qx++) {
                biomes[biomeIndex(qx, minQy + qy, qz)] = resolver.getNoiseBiome(minQx + qx, minQy + qy, minQz + qz, sampler);
            }
        }
    }

    public Level getLevel() { return level; }

    public ChunkPos getPos() { return pos; }

    public LevelChunkSection[] getSections() { return sections; }

    public int getSectionIndex(int y) { return (y >> 4) - (level.getMinBuildHeight() >> 4); }

    /** The section Y (block Y / 16) of a section index. */
    public int getSectionYFromSectionIndex(int index) { return index + (level.getMinBuildHeight() >> 4); }

    public BlockState getBlockState(BlockPos p) {
        int i = getSectionIndex(p.getY());
        if (i < 0 || i >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /**
     * Puts a state in place and returns the old one (null when nothing changed): the old block
     * hears of its removal, the new block gets its block entity, then hears it was placed.
     */
    public BlockState setBlockState(BlockPos p, BlockState state, boolean isMoving) {
        int i = getSectionIndex(p.getY());
        if (i < 0 || i >= sections.length) return null;
        BlockState old = sections[i].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
        if (old == state) return null;
        BlockPos at = p.immutable();
        if (!level.isClientSide()) {
            old.onRemove(level, at, state, isMoving);
        } else if (old.hasBlockEntity() && !state.is(old.getBlock())) {
            removeBlockEntity(at);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(at);
            if (be == null || !be.getType().isValid(state)) {
                BlockEntity made = entityBlock.newBlockEntity(at, state);
                if (made != null) addAndRegisterBlockEntity(made);
            } else {
                be.setBlockState(state);
            }
        }
        if (!level.isClientSide()) state.onPlace(level, at, old, isMoving);
        unsaved = true;
        return old;
    }

    public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }

    /** Places a block entity in this chunk (replacing any at its position) and tells it it is loaded. */
    public void addAndRegisterBlockEntity(BlockEntity be) {
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
        unsaved = true;
    }

    public void removeBlockEntity(BlockPos p) {
        BlockEntity be = blockEntities.remove(p);
        if (be != null) {
            be.setRemoved();
            unsaved = true;
        }
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return Collections.unmodifiableMap(blockEntities); }

    /** One above the highest block in the column (chunk-local x and z) that counts for the height type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].hasOnlyAir()) continue;
            int baseY = getSectionYFromSectionIndex(i) << 4;
            for (int y = 15; y >= 0; y--) {
                if (type.isOpaque().test(sections[i].getBlockState(x & 15, y, z & 15))) return baseY + y + 1;
            }
        }
        return level.getMinBuildHeight();
    }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
