package org.cyvitix.fate_tensura_addon.altriacaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;

/**
 * A temporary gate structure that rises block by block from the ground up, stays for its lifetime
 * and then collapses again. Only blocks actually placed are remembered, so the collapse restores
 * exactly what was there and never removes a player's block.
 */
public final class AvalonGate extends SavedData {
    /**
     * One gate in progress. start, rise and end are absolute game times, and next is the index of
     * the next plan entry to try. placed, originals and states are parallel lists and always grow
     * or shrink together.
     */
    private static final class Gate {
        ResourceKey<Level> dim;
        long start;
        long rise;
        long end;
        int next;
        /** The build order: y-ascending BlockPos longs, parallel with the state id below. */
        final List<Long> plan = new ArrayList<>();
        final List<Integer> planStates = new ArrayList<>();
        /** Only the blocks actually placed over air or replaceable blocks, so collapse restores exactly. */
        final List<Long> placed = new ArrayList<>();
        /**
         * originals holds the state id found before placing and states holds the id placed, so
         * collapse can tell whether a block is still the gate's.
         */
        final List<Integer> originals = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
    }

    private final List<Gate> gates = new ArrayList<>();

    /**
     * There is one instance for the whole server, kept in the overworld's data storage whatever
     * dimension each gate is in.
     */
    public static AvalonGate get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(AvalonGate::new, AvalonGate::load, null), "fate_tensura_addon_avalon_gates");
    }

    /** The top of the gate: 4 blocks behind the facing direction, 12 blocks up. */
    public static BlockPos crown(BlockPos gate, Direction facing) {
        // This matches the origin used by start, 4 blocks behind the given position.
        return gate.relative(facing.getOpposite(), 4).above(12);
    }

    /**
     * The state at this position of the gate, or null for nothing. x runs sideways (symmetric
     * about x=0), y upward from the base, d = depth backward.
     */
    private static BlockState blueprint(int x, int y, int d) {
        BlockState camelot = AltriaCasterItems.CAMELOT_WALL.get().defaultBlockState();
        int ax = Math.abs(x);
        // flanking towers
        if (ax >= 6 && ax <= 8) {
            if (d >= 0 && d <= 1) {
                // crenellated top at y14, gap at the tower centerline
                if (y == 14) {
                    // With ax from 6 to 8, the top row is solid at 6 and 8 with a gap at 7.
                    return ax == 7 ? null : camelot;
                }
                if (y > 13) {
                    return null;
                }
                // gold trim: the tower center at depth 0 and a band at y11
                if (d == 0 && ((ax == 7 && y >= 8 && y <= 12) || (y == 11 && ax >= 6))) {
                    return Blocks.GOLD_BLOCK.defaultBlockState();
                }
                return camelot;
            }
            return null;
        }
        // center wall: a circular rose window ringed in gold
        if (ax <= 8 && d == 0) {
            // Columns with ax 6 to 8 were taken by the towers, so this wall spans ax 0 to 5. At
            // y10, even ax (0, 2, 4) gives merlons.
            if (y == 10) {
                return (ax % 2 == 0) ? camelot : null;
            }
            if (y > 10) {
                return null;
            }
            // This is the distance from the window centre (0, 5). For example, x=3, y=5 gives 3.0,
            // in the gold ring, and x=4, y=5 gives 4.0, plain wall. Only (0, 5) itself is under
            // 0.9.
            double dist = Math.sqrt(x * (double) x + (y - 5d) * (y - 5d));
            if (dist > 3.4) {
                return camelot;
            }
            if (dist >= 2.6) {
                return Blocks.GOLD_BLOCK.defaultBlockState();
            }
            if (dist < 0.9) {
                return Blocks.SEA_LANTERN.defaultBlockState();
            }
            // gold spokes every 45 degrees of the rose, glass between
            double angle = Math.toDegrees(Math.atan2(y - 5d, (double) x));
            // This folds the angle into [0, 45) even for negative atan2 results. A point within
            // 5.5 degrees of a multiple of 45 is a spoke. For example, (1, 6) sits at 45 degrees
            // and is gold, while (2, 6) sits near 26.6 degrees and is glass.
            double spoke = ((angle % 45d) + 45d) % 45d;
            if (Math.abs(spoke - 22.5d) > 17d) {
                return Blocks.GOLD_BLOCK.defaultBlockState();
            }
            return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
        }
        return null;
    }

    // ── The building ─────────────────────────────────────────────────────────────────────────

    public void start(ServerLevel level, BlockPos gate, Direction facing, int rise, int life) {
        Gate g = new Gate();
        g.dim = level.dimension();
        g.start = level.getGameTime();
        // rise and life are tick counts from now. Collapse starts at start + life even if the rise
        // has not finished.
        g.rise = g.start + rise;
        g.end = g.start + life;
        Direction backward = facing.getOpposite();
        Direction right = facing.getClockWise();
        BlockPos origin = gate.relative(backward, 4);
        List<long[]> plan = new ArrayList<>();
        // The loops reach y 17 and d from -1 to 2, beyond anything blueprint fills. Empty cells
        // are skipped.
        for (int y = 0; y <= 17; y++) {
            for (int x = -8; x <= 8; x++) {
                for (int d = -1; d <= 2; d++) {
                    BlockState state = blueprint(x, y, d);
                    if (state == null) {
                        continue;
                    }
                    // x steps to the right of the facing direction and d steps backward, from the
                    // same origin as crown.
                    BlockPos pos = origin.relative(right, x).above(y).relative(backward, d);
                    plan.add(new long[]{y, pos.asLong(), Block.getId(state)});
                }
            }
        }
        // List.sort is stable, so sorting on y alone keeps the x-then-d order within each layer
        // while the gate rises bottom-up.
        plan.sort((a, b) -> Long.compare(a[0], b[0]));
        for (long[] entry : plan) {
            g.plan.add(entry[1]);
            g.planStates.add((int) entry[2]);
        }
        gates.add(g);
        setDirty();
    }

    public void tick(MinecraftServer server) {
        if (gates.isEmpty()) {
            return;
        }
        Iterator<Gate> it = gates.iterator();
        while (it.hasNext()) {
            Gate g = it.next();
            ServerLevel level = server.getLevel(g.dim);
            // A gate whose dimension is not loaded is kept and handled once the level is back.
            if (level == null) {
                continue;
            }
            long now = level.getGameTime();
            if (now >= g.end) {
                // collapse: undo the placed blocks in reverse, up to 40 per tick
                int budget = 0;
                // budget counts 1 to 40 inside the loop. That allows at most 40 blocks per tick,
                // with a petal on every fourth, so at most ten petals.
                while (!g.placed.isEmpty() && budget++ < 40) {
                    int i = g.placed.size() - 1;
                    BlockPos spot = BlockPos.of(g.placed.remove(i));
                    int original = g.originals.remove(i);
                    int drawn = g.states.remove(i);
                    // A block changed since placing is left as it is, and its entry is dropped
                    // anyway.
                    if (Block.getId(level.getBlockState(spot)) == drawn) {
                        // Flag 2 updates clients without neighbour updates.
                        level.setBlock(spot, Block.stateById(original), 2);
                    }
                    if ((budget % 4) == 0) {
                        level.sendParticles(AllParticles.HOPE_PETAL.get(),
                                spot.getX() + 0.5, spot.getY() + 0.5, spot.getZ() + 0.5, 1, 0.3, 0.3, 0.3, 0.02);
                    }
                }
                // The gate is forgotten only once every placed block has been handled.
                if (g.placed.isEmpty()) {
                    it.remove();
                }
                setDirty();
                continue;
            }
            // rise: place everything the progress says should exist by now
            double t = now >= g.rise ? 1d : (double) (now - g.start) / Math.max(1, g.rise - g.start);
            int target = (int) (g.plan.size() * t);
            while (g.next < target) {
                BlockPos spot = BlockPos.of(g.plan.get(g.next));
                // next advances even when the spot is skipped, so a blocked spot is never retried.
                BlockState state = Block.stateById(g.planStates.get(g.next++));
                BlockState existing = level.getBlockState(spot);
                if (!existing.isAir() && !existing.canBeReplaced()) {
                    continue; // solid block in the way — left untouched
                }
                // Fluids and block entities are left alone so that collapse never has to restore
                // them.
                if (!existing.getFluidState().isEmpty() || level.getBlockEntity(spot) != null) {
                    continue;
                }
                g.placed.add(spot.asLong());
                g.originals.add(Block.getId(existing));
                g.states.add(Block.getId(state));
                level.setBlock(spot, state, 2);
                // This counts plan entries, skipped ones included, so the glow does not fall on
                // exactly every sixth placed block.
                if ((g.next % 6) == 0) {
                    level.sendParticles(
                            new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), BellMagic.GOLD, 0.3f),
                            spot.getX() + 0.5, spot.getY() + 0.5, spot.getZ() + 0.5, 1, 0.2, 0.2, 0.2, 0.0);
                }
            }
            setDirty();
        }
    }

    /**
     * Only the placed blocks are saved, not the plan or the timing, so a reloaded gate can only
     * collapse.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Gate g : gates) {
            CompoundTag entry = new CompoundTag();
            entry.putString("dim", g.dim.location().toString());
            entry.putLongArray("placed", g.placed);
            entry.putIntArray("originals", g.originals);
            entry.putIntArray("states", g.states);
            list.add(entry);
        }
        tag.put("gates", list);
        return tag;
    }

    private static AvalonGate load(CompoundTag tag, HolderLookup.Provider registries) {
        AvalonGate data = new AvalonGate();
        // 10 is the compound tag type.
        for (Tag raw : tag.getList("gates", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            Gate g = new Gate();
            g.dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(entry.getString("dim")));
            // The three arrays are read separately. Collapse relies on them keeping the same
            // length and order as when saved.
            for (long pos : entry.getLongArray("placed")) {
                g.placed.add(pos);
            }
            for (int state : entry.getIntArray("originals")) {
                g.originals.add(state);
            }
            for (int state : entry.getIntArray("states")) {
                g.states.add(state);
            }
            g.end = Long.MIN_VALUE; // loaded gates collapse on the next tick
            data.gates.add(g);
        }
        return data;
    }
}
