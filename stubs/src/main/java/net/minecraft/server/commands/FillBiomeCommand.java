// Stand-in for Minecraft's FillBiomeCommand: only its fill, which sets the biome of every quart cell in a box.
package net.minecraft.server.commands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

public final class FillBiomeCommand {
    private FillBiomeCommand() {}

    /** Sets the biome of the quart cells between two corners; returns how many cells changed. */
    public static int fill(ServerLevel level, BlockPos from, BlockPos to, Holder<Biome> biome) {
        // Minecraft refuses a box larger than the commandModificationBlockLimit game rule and
        // returns an Either carrying the error; this stub fills a box of any size and returns a
        // plain count.
        int minX = QuartPos.fromBlock(Math.min(from.getX(), to.getX())), maxX = QuartPos.fromBlock(Math.max(from.getX(), to.getX()));
        int minY = QuartPos.fromBlock(Math.min(from.getY(), to.getY())), maxY = QuartPos.fromBlock(Math.max(from.getY(), to.getY()));
        int minZ = QuartPos.fromBlock(Math.min(from.getZ(), to.getZ())), maxZ = QuartPos.fromBlock(Math.max(from.getZ(), to.getZ()));
        int[] changed = {0};
        for (int cx = minX >> 2; cx <= maxX >> 2; cx++) {
            for (int cz = minZ >> 2; cz <= maxZ >> 2; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                chunk.fillBiomesFromNoise((qx, qy, qz, sampler) -> {
                    Holder<Biome> old = chunk.getNoiseBiome(qx, qy, qz);
                    boolean inside = qx >= minX && qx <= maxX && qy >= minY && qy <= maxY && qz >= minZ && qz <= maxZ;
                    if (!inside || (old != null && old.is(biome))) return old;
                    changed[0]++;
                    return biome;
                }, level.getChunkSource().randomState().sampler());
                chunk.setUnsaved(true);
            }
        }
        return changed[0];
    }
}
