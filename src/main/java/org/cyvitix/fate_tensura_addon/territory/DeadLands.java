package org.cyvitix.fate_tensura_addon.territory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * The Dead Lands. Each chunk builds up strain; once it reaches the death strain the chunk dies. Killed chunks
 * wither in a wave spreading out from the chunk centre, rotting the ground toward coarse dirt and soul soil
 * while ash motes drift over it.
 *
 * Reversal is {@link #revive} only.
 */
public class DeadLands extends SavedData {

    private static final String DATA_NAME = "fate_tensura_addon_dead_lands";

    /** Strain needed to kill a chunk. */
    public static final int DEATH_STRAIN = 6000;

    /** Ticks a death wave takes to sweep a chunk from its centre to its rim (12 s). */
    public static final int SPREAD_TICKS = 240;

    /** Dying chunk key with its coordinates -> game time at which the wave began. */
    private final Map<String, Long> dying = new HashMap<>();
    private final Set<String> dead = new HashSet<>();
    private final Map<String, Integer> strain = new HashMap<>();

    public static DeadLands get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        // Shared across dimensions through the overworld's storage, and the keys carry the
        // dimension.
        return overworld.getDataStorage().computeIfAbsent(new Factory<>(DeadLands::new, DeadLands::load, null), DATA_NAME);
    }

    private static String key(ServerLevel level, ChunkPos pos) {
        // Key is "namespace:path|packedChunkPos". A dimension id holds no '|', which tick() relies
        // on when splitting keys.
        return level.dimension().location() + "|" + pos.toLong();
    }

    private static DeadLands load(CompoundTag tag, HolderLookup.Provider provider) {
        DeadLands data = new DeadLands();
        ListTag list = tag.getList("dead", Tag.TAG_STRING);
        for (Tag entry : list) data.dead.add(entry.getAsString());
        CompoundTag map = tag.getCompound("strain");
        for (String k : map.getAllKeys()) data.strain.put(k, map.getInt(k));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (String k : dead) list.add(StringTag.valueOf(k));
        tag.put("dead", list);
        CompoundTag map = new CompoundTag();
        strain.forEach(map::putInt);
        tag.put("strain", map);
        return tag;
    }

    // ---------------------------------------------------------------
    // State
    // ---------------------------------------------------------------

    /** Whether the chunk at {@code pos} is dead. */
    public static boolean dead(ServerLevel level, BlockPos pos) {
        return get(level).dead.contains(key(level, new ChunkPos(pos)));
    }

    /**
     * Pours {@code amount} strain into a chunk; returns true only on the call that kills it.
     */
    public boolean drain(ServerLevel level, ChunkPos pos, int amount) {
        String k = key(level, pos);
        // A dead chunk takes no more strain until revived.
        if (dead.contains(k)) return false;
        // Example: 5900 stored plus 200 gives 6100, which reaches DEATH_STRAIN, so this call kills
        // the chunk.
        int s = strain.merge(k, amount, Integer::sum);
        setDirty();
        if (s >= DEATH_STRAIN) {
            kill(level, pos);
            return true;
        }
        return false;
    }

    /** Kills a chunk outright and starts its wither wave. */
    public void kill(ServerLevel level, ChunkPos pos) {
        String k = key(level, pos);
        // Strain is cleared on death, and life() reports 0 from the dead set instead.
        strain.remove(k);
        // Only the first kill starts a wave, so killing an already dead chunk does not restart it.
        if (dead.add(k)) {
            // The wave key appends x and z so tick() can rebuild the ChunkPos without unpacking
            // the long. Its parts are dimension, packed pos, x and z.
            dying.put(k + "|" + pos.x + "|" + pos.z, level.getGameTime());
        }
        setDirty();
    }

    /** Lifts death and strain from a square around {@code centre}; returns how many chunks came back. */
    public int revive(ServerLevel level, ChunkPos centre, int radius) {
        int n = 0;
        // Covers a (2*radius+1) square, e.g. radius 1 is 9 chunks. A negative radius touches
        // nothing and returns 0.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                String k = key(level, new ChunkPos(centre.x + dx, centre.z + dz));
                strain.remove(k);
                dying.remove(k + "|" + (centre.x + dx) + "|" + (centre.z + dz));
                if (dead.remove(k)) n++;
            }
        }
        setDirty();
        return n;
    }

    /** Remaining life: {@link #DEATH_STRAIN} minus the strain, 0 when dead. */
    public int life(ServerLevel level, ChunkPos pos) {
        String k = key(level, pos);
        // Example: strain 1500 leaves 4500.
        return dead.contains(k) ? 0 : DEATH_STRAIN - strain.getOrDefault(k, 0);
    }

    // ---------------------------------------------------------------
    // Wither wave
    // ---------------------------------------------------------------

    public static void tick(ServerLevel level) {
        DeadLands data = get(level);
        if (data.dying.isEmpty()) return;
        String dim = level.dimension().location().toString();
        long now = level.getGameTime();
        Iterator<Map.Entry<String, Long>> it = data.dying.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            String[] parts = e.getKey().split("\\|");
            // tick runs per level but the map is shared, so waves of other dimensions are left for
            // their own level.
            if (!parts[0].equals(dim)) continue;
            long age = now - e.getValue();
            // Runs every 5 ticks while spreading, and on any tick at or after SPREAD_TICKS, so the
            // wave always gets a final pass before removal.
            if (age % 5 != 0 && age < SPREAD_TICKS) continue;
            ChunkPos pos = new ChunkPos(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            // The radius grows linearly to 12 blocks. The farthest block centre is about 10.6 from
            // the chunk middle, so 12 reaches every corner. Each pass rots the ring from the
            // previous pass's r1 to the current one, e.g. age 120 covers 5.75 to 6.0, so passes 5
            // ticks apart meet without gaps or overlap.
            double r1 = Math.min(12.0, 12.0 * age / SPREAD_TICKS);
            double r0 = Math.max(0.0, 12.0 * (age - 5) / SPREAD_TICKS);
            if (age <= 0) r0 = -1;
            wither(level, pos, r0, r1);
            if (age >= SPREAD_TICKS) it.remove();
        }
    }

    /** Rots the ring between distances {@code r0} and {@code r1} from the chunk centre. */
    private static void wither(ServerLevel level, ChunkPos pos, double r0, double r1) {
        // Unloaded chunks are skipped, not deferred. The wave keeps advancing, so rings passed
        // while unloaded never rot.
        if (!level.hasChunk(pos.x, pos.z)) return;
        // Ash motes show regardless, and only block changes depend on the mob griefing rule.
        boolean grief = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        // The centre lies on the block boundary at offset 8, and distances are measured to block
        // centres (+0.5).
        double cx = pos.getMinBlockX() + 8, cz = pos.getMinBlockZ() + 8;
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                double d = Math.hypot(x + 0.5 - cx, z + 0.5 - cz);
                if (d <= r0 || d > r1) continue;
                BlockPos top = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z));
                if ((x + z) % 3 == 0) {
                    level.sendParticles(AllParticles.ASH_MOTE.get(), x + 0.5, top.getY() + 0.3, z + 0.5,
                            1, 0.2, 0.2, 0.2, 0.01);
                }
                if (!grief) continue;
                BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                // Scans down from the highest block to three below the motion-blocking ground
                // (leaves ignored), never reaching the bottom build limit.
                for (int y = top.getY(); y >= ground.getY() - 3 && y > level.getMinBuildHeight(); y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(p);
                    if (state.is(BlockTags.LEAVES) || state.is(Blocks.VINE)) {
                        // Flag 2 sends the change to clients without neighbour block updates.
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                        continue;
                    }
                    if (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN)
                            || state.is(Blocks.LARGE_FERN) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)) {
                        // About one plant in nine becomes a dead bush. The choice depends only on
                        // position, so it is the same on every pass.
                        BlockState fill = ((x * 31 + z * 17) % 9 == 0) ? Blocks.DEAD_BUSH.defaultBlockState()
                                : Blocks.AIR.defaultBlockState();
                        level.setBlock(p, fill, 2);
                        continue;
                    }
                    if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM)
                            || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.DIRT)) {
                        boolean ash = Math.floorMod(x * 7 + z * 13 + y, 5) < 2;
                        level.setBlock(p, (ash ? Blocks.SOUL_SOIL : Blocks.COARSE_DIRT).defaultBlockState(), 2);
                        // Only the first soil block in each column is converted, which leaves
                        // deeper dirt intact.
                        break;
                    }
                }
            }
        }
    }
}
