package org.cyvitix.fate_tensura_addon.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.cyvitix.fate_tensura_addon.block.steam.SteamJunctionRailBlock;
import org.cyvitix.fate_tensura_addon.block.steam.SteamPlatformBlock;
import org.jetbrains.annotations.Nullable;

/**
 * Track-adjacency logic: which rails couple to each other, path search
 * over connected track, and the steam platforms along it.
 */
public final class RailNetwork {

    /** Search cap — keeps a runaway query bounded on pathological layouts. */
    public static final int MAX_RAILS = 8000;

    /**
     * Horizontal side vectors as {dx, dz}. A junction rail couples on all four sides.
     */
    private static final int[][] ALL = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};

    private RailNetwork() {}

    /** The two horizontal sides a rail shape connects. */
    public static int[][] exits(RailShape shape) {
        // Ascending shapes share the exits of their flat twin. The climb itself is found by the dy
        // probe in neighbours().
        return switch (shape) {
            case NORTH_SOUTH, ASCENDING_NORTH, ASCENDING_SOUTH -> new int[][]{{0, -1}, {0, 1}};
            case EAST_WEST, ASCENDING_EAST, ASCENDING_WEST -> new int[][]{{-1, 0}, {1, 0}};
            case SOUTH_EAST -> new int[][]{{0, 1}, {1, 0}};
            case SOUTH_WEST -> new int[][]{{0, 1}, {-1, 0}};
            case NORTH_WEST -> new int[][]{{0, -1}, {-1, 0}};
            case NORTH_EAST -> new int[][]{{0, -1}, {1, 0}};
        };
    }

    /** The flat rail shape joining two sides of a tile — straights and turns. */
    public static RailShape shapeJoining(int[] a, int[] b) {
        // Expects two different unit sides. For {0,-1} and {1,0}: z = -1 and x = 1, which gives
        // NORTH_EAST. Two equal sides fall into the straight cases.
        boolean ns = a[0] == 0 && b[0] == 0;
        boolean ew = a[1] == 0 && b[1] == 0;
        if (ns) return RailShape.NORTH_SOUTH;
        if (ew) return RailShape.EAST_WEST;
        int z = a[1] != 0 ? a[1] : b[1];
        int x = a[0] != 0 ? a[0] : b[0];
        if (z < 0) return x > 0 ? RailShape.NORTH_EAST : RailShape.NORTH_WEST;
        return x > 0 ? RailShape.SOUTH_EAST : RailShape.SOUTH_WEST;
    }

    public static boolean isRail(Level level, BlockPos pos) {
        // Unloaded positions count as no rail, so a search never reads into unloaded chunks.
        return level.isLoaded(pos) && level.getBlockState(pos).is(BlockTags.RAILS);
    }

    /** The horizontal directions a rail block couples to. */
    private static int[][] sides(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof SteamJunctionRailBlock) return ALL;
        if (state.getBlock() instanceof BaseRailBlock rail) {
            return exits(rail.getRailDirection(state, level, pos, null));
        }
        // A non-rail block has no sides, so it gets no neighbours.
        return new int[0][];
    }

    private static boolean leadsTo(Level level, BlockPos rail, int dx, int dz) {
        for (int[] s : sides(level, rail)) {
            if (s[0] == dx && s[1] == dz) return true;
        }
        return false;
    }

    /** Coupled rail neighbours, sloped coupling included (level ± 1). */
    public static List<BlockPos> neighbours(Level level, BlockPos pos) {
        List<BlockPos> out = new ArrayList<>(4);
        for (int[] s : sides(level, pos)) {
            // A same-level neighbour is tried first. The break keeps at most one rail per side.
            for (int dy : new int[]{0, 1, -1}) {
                BlockPos n = pos.offset(s[0], dy, s[1]);
                // Coupling must be mutual: the neighbour has to lead back through the opposite
                // side.
                if (isRail(level, n) && leadsTo(level, n, -s[0], -s[1])) {
                    out.add(n);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Breadth-first search from {@code start} to the nearest rail the goal
     * accepts.
     *
     * @return the rail path {@code start … goal} inclusive, or {@code null}
     */
    @Nullable
    public static List<BlockPos> path(Level level, BlockPos start, Predicate<BlockPos> goal) {
        // Maps each discovered rail to its predecessor. The start maps to itself, which marks it
        // visited and ends the walk back.
        Map<BlockPos, BlockPos> from = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        from.put(start, start);
        queue.add(start);
        // The cap counts discovered rails, not expanded ones. Once it is reached the result is
        // null, even if a goal lies further on.
        while (!queue.isEmpty() && from.size() < MAX_RAILS) {
            BlockPos p = queue.poll();
            // The goal is tested on dequeue, so a matching start yields a one-element path. The
            // start is not checked to be a rail.
            if (goal.test(p)) {
                List<BlockPos> out = new ArrayList<>();
                BlockPos q = p;
                while (true) {
                    out.add(q);
                    if (q.equals(start)) break;
                    q = from.get(q);
                }
                Collections.reverse(out);
                return out;
            }
            for (BlockPos n : neighbours(level, p)) {
                // Only the first discovery is kept, so the path has the fewest hops.
                if (from.putIfAbsent(n, p) == null) queue.add(n);
            }
        }
        return null;
    }

    /**
     * Steam-platform blocks touching the rail component around
     * {@code start}.
     */
    public static Set<BlockPos> platformsReachable(Level level, BlockPos start) {
        Set<BlockPos> seen = new HashSet<>();
        // Keeps discovery order and collapses a platform found from several rails.
        Set<BlockPos> platforms = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // A non-rail start yields an empty set.
        if (!isRail(level, start)) return platforms;
        seen.add(start);
        queue.add(start);
        while (!queue.isEmpty() && seen.size() < MAX_RAILS) {
            BlockPos p = queue.poll();
            // Only the first platform in scan order is taken per rail.
            BlockPos platform = platformBeside(level, p);
            if (platform != null) platforms.add(platform);
            for (BlockPos n : neighbours(level, p)) {
                if (seen.add(n)) queue.add(n);
            }
        }
        return platforms;
    }

    /** A steam platform within the 3x3x3 around a rail tile, or null. */
    @Nullable
    public static BlockPos platformBeside(Level level, BlockPos rail) {
        for (BlockPos p : BlockPos.betweenClosed(rail.offset(-1, -1, -1), rail.offset(1, 1, 1))) {
            if (level.getBlockState(p).getBlock() instanceof SteamPlatformBlock) {
                // betweenClosed reuses one mutable position, so the hit must be copied.
                return p.immutable();
            }
        }
        return null;
    }

    /** The side of a rail @ {@code from} that faces an adjacent rail @ {@code to}. */
    public static int[] side(BlockPos from, BlockPos to) {
        // Height is ignored, so a sloped neighbour maps to the same side as a level one.
        return new int[]{Integer.signum(to.getX() - from.getX()), Integer.signum(to.getZ() - from.getZ())};
    }

    /** A cardinal direction as a {@link #side} vector. */
    public static int[] side(Direction d) {
        return new int[]{d.getStepX(), d.getStepZ()};
    }
}
