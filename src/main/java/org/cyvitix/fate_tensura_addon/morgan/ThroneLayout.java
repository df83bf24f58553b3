package org.cyvitix.fate_tensura_addon.morgan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.cyvitix.fate_tensura_addon.block.morgan.ThroneRailBlock;
import org.cyvitix.fate_tensura_addon.block.morgan.ThroneSideBlock;
import org.cyvitix.fate_tensura_addon.block.tohsaka.ThroneBlock;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;

/**
 * Block layout of Morgan's throne hall: a cleared round hall with a marble
 * floor, a veil shell, crystal shards, two light rails and the throne.
 * <p>
 * Positions are laid in a local frame around the seat at (0,0,0): u to the
 * seat's right, v in its facing direction, y up. Entries marked {@code fill}
 * are only placed where nothing else was planned.
 */
public final class ThroneLayout {
    /** Radius of the cleared hall, cleared from y=0 up to below {@link #HEIGHT}. */
    public static final int CLEAR = 13;
    /**
     * Exclusive top of the cleared air: air fills y 0 to 11, and shard blocks outside 0 to
     * HEIGHT-1 are dropped.
     */
    public static final int HEIGHT = 12;
    /** The light ring's radius. */
    public static final int RING = 12;
    /** Rail height of the inner ring. */
    public static final int RAIL_Y = 7;
    public static final int RAIL_LOW_Y = 4;

    /**
     * Dome measures are in design units of CELL per block: 88 is 5.5 blocks to either side, 96 is
     * 6 blocks up, 64 is 4 blocks deep.
     */
    private static final double RX = 88.0, RY = 96.0, RZ = 64.0; // dome half-axes
    private static final double SHELL_T = 6.0;
    private static final double CELL = 16.0;         // mesh panel pitch (design units)
    /** How deep the front rim recedes toward the floor to shape the opening. */
    private static final double RIM_DEPTH = 34.0;

    public record Entry(BlockPos pos, BlockState state, boolean fill) {}

    /**
     * Keyed by world position, so a later put replaces an earlier one; make's order (hall, veil,
     * shards, rails, throne) decides what wins, and insertion order keeps the result repeatable.
     */
    private final Map<BlockPos, Entry> map = new LinkedHashMap<>();
    private final BlockPos seat;
    private final Direction facing;
    private final Direction right;

    private ThroneLayout(BlockPos seat, Direction facing) {
        this.seat = seat;
        this.facing = facing;
        this.right = facing.getClockWise();
    }

    /**
     * Local to world: facing north, right is east, so at(2, 0, 3) is the seat plus (2, 0, -3).
     */
    private BlockPos at(int u, int y, int v) {
        return seat.offset(right.getStepX() * u + facing.getStepX() * v, y,
                right.getStepZ() * u + facing.getStepZ() * v);
    }

    private void put(int u, int y, int v, BlockState s) {
        BlockPos p = at(u, y, v);
        map.put(p, new Entry(p, s, false));
    }

    private void put(BlockPos p, BlockState s) {
        map.put(p, new Entry(p, s, false));
    }

    /** Fill material: only where nothing else has put anything. */
    private void fill(int u, int y, int v, BlockState s) {
        BlockPos p = at(u, y, v);
        // putIfAbsent leaves any earlier entry alone, while a later put still replaces the fill.
        map.putIfAbsent(p, new Entry(p, s, true));
    }

    public static List<Entry> build(BlockPos seat, Direction facing, long seed) {
        ThroneLayout l = new ThroneLayout(seat, facing);
        // The same seat, facing and seed always give the same layout.
        l.make(RandomSource.create(seed));
        // air first from the top down, then solids from the bottom up
        List<Entry> air = new ArrayList<>();
        List<Entry> rest = new ArrayList<>();
        List<Entry> throne = new ArrayList<>();
        for (Entry e : l.map.values())
            if (e.state().getBlock() instanceof ThroneBlock) throne.add(e);
            else if (e.state().isAir()) air.add(e);
            else rest.add(e);
        // List.sort is stable, so entries at equal height keep map order; each solid comes after
        // the blocks beneath it in the list.
        air.sort((a, b) -> Integer.compare(b.pos().getY(), a.pos().getY()));
        rest.sort((a, b) -> Integer.compare(a.pos().getY(), b.pos().getY()));
        // throne parts last, bottom up
        throne.sort((a, b) -> Integer.compare(a.pos().getY(), b.pos().getY()));
        List<Entry> out = new ArrayList<>(air);
        out.addAll(rest);
        out.addAll(throne);
        return out;
    }

    private static BlockState defaultState(DeferredBlock<?> block) {
        return block.get().defaultBlockState();
    }

    private void make(RandomSource rand) {
        // the round hall: cleared air, a floor with an azure centre, a light
        // inlay ring, a tiled aisle and border, and marble fill beneath
        for (int u = -CLEAR; u <= CLEAR; u++)
            for (int v = -CLEAR; v <= CLEAR; v++) {
                double d = Math.sqrt(u * u + v * v);
                // The hall is the disc of radius 13.5 around the seat; the square's corners are
                // skipped.
                if (d > CLEAR + 0.5) continue;
                for (int y = 0; y < HEIGHT; y++) put(u, y, v, Blocks.AIR.defaultBlockState());
                // Floor bands by distance: azure up to 4.6, inlay up to 5.4, tiles on the aisle
                // (|u| ≤ 1, v > 5) and beyond 12.5, plain marble elsewhere.
                BlockState floor = (d <= 4.6) ? defaultState(MorganBlocks.FAE_AZURE_TILE)
                        : (d <= 5.4) ? defaultState(MorganBlocks.FAE_LIGHT_INLAY)
                        : (Math.abs(u) <= 1 && v > 5) || d > 12.5
                        ? defaultState(MorganBlocks.FAE_MARBLE_TILE)
                        : defaultState(MorganBlocks.FAE_MARBLE);
                put(u, -1, v, floor);
                // Four layers of marble, y -5 to -2, only where nothing else is planned.
                for (int y = -2; y >= -5; y--) fill(u, y, v, defaultState(MorganBlocks.FAE_MARBLE));
            }
        veil();
        // eleven crystal shards rising from the floor around the seat
        for (int i = 0; i < 11; i++) shard(rand, i);
        ring();
        throne();
    }

    /**
     * The veil: panes on an ellipsoidal shell around the seat, left open at
     * the front by the receding rim and the aisle in front of the seat, plus a
     * round panel just behind the seat.
     */
    private void veil() {
        BlockState pane = defaultState(MorganBlocks.THRONE_VEIL);
        for (int u = -7; u <= 7; u++)
            for (int v = -6; v <= 2; v++)
                for (int y = 0; y <= 6; y++) {
                    // Blocks to design units, sampled at each block's vertical middle; z is
                    // flipped so behind the seat is positive, and the dome centre sits one CELL
                    // behind the seat.
                    double x = u * CELL, py = y * CELL + CELL * 0.5, z = -v * CELL;
                    // f is the normalised ellipsoid radius, 1 on the surface; panes keep to the
                    // band 0.75 to 1.03.
                    double f = Math.sqrt(Math.pow(x / RX, 2) + Math.pow(py / RY, 2) + Math.pow((z - CELL) / RZ, 2));
                    // At y 0 the rim is about -15, so panes reach v 1; at y 6 it is 16, so they
                    // stop at v -1, widening the opening toward the top.
                    double rim = CELL - RIM_DEPTH * (1.0 - Math.min(1.0, py / RY));
                    // The aisle, |u| ≤ 1 at and in front of the seat, stays free of panes.
                    if (f < 0.75 || f > 1.03 || z < rim - CELL * 0.25 || (Math.abs(u) <= 1 && v >= 0)) continue;
                    put(u, y, v, pane);
                }
        // the round panel right behind the seat
        for (int u = -2; u <= 2; u++)
            for (int y = 1; y <= 4; y++) {
                // Same as hypot(u, y - 2): a disc of radius 1.9 around u 0, y 2, so u ±2 at y 2
                // (distance 2) is left out.
                if (Math.hypot(u, y + 0.5 - 2.5) > 1.9) continue;
                put(u, y, -1, pane);
            }
    }

    private void throne() {
        BlockState stand = defaultState(MorganBlocks.MORGAN_THRONE).setValue(ThroneBlock.FACING, facing);
        // The throne's three parts stack on the seat; make places them last, so they replace
        // anything planned there.
        put(0, 0, 0, stand.setValue(ThroneBlock.PART, ThroneBlock.Part.LOWER));
        put(0, 1, 0, stand.setValue(ThroneBlock.PART, ThroneBlock.Part.MIDDLE));
        put(0, 2, 0, stand.setValue(ThroneBlock.PART, ThroneBlock.Part.UPPER));
        for (int side : new int[]{-1, 1}) {
            BlockState wing = defaultState(MorganBlocks.THRONE_SIDE)
                        .setValue(ThroneSideBlock.FACING, facing)
                        .setValue(ThroneSideBlock.LEFT, side < 0);
                // Only lower side pieces, at u -1 and 1; LEFT marks u -1, the seat's left.
                put(side, 0, 0, wing.setValue(ThroneSideBlock.UPPER, false));
        }
    }

    /**
     * One crystal shard: a tapering spire from a base 7.5 to 10.5 blocks from
     * the seat, alternating sides. The first seven lean steeply up and get a
     * spike on top; the rest lie low and flat.
     */
    private void shard(RandomSource rand, int i) {
        double side = (i % 2 == 0) ? 1.0 : -1.0;
        // ang runs from facing, sin giving u and cos giving v, so bases lie 55 to 165 degrees off
        // the front, right for even i and left for odd.
        double ang = Math.toRadians(55 + rand.nextDouble() * 110) * side; // 55..165 degrees to either side
        double dist = 7.5 + rand.nextDouble() * 3.0;
        double bu = Math.sin(ang) * dist, bv = Math.cos(ang) * dist; // base at y=-0.5
        boolean drop = i >= 7; // the last four lie low
        // Tilt from vertical: 20 to 45 degrees when upright, 70 to 82 when low.
        double tilt = Math.toRadians(drop ? 70 + rand.nextDouble() * 12 : 20 + rand.nextDouble() * 25);
        double len = drop ? 4.5 + rand.nextDouble() * 2.5 : 5.5 + rand.nextDouble() * 3.5;
        double r0 = drop ? 1.1 : 0.9 + rand.nextDouble() * 0.4;
        double du = Math.sin(ang) * Math.sin(tilt), dv = Math.cos(ang) * Math.sin(tilt), dy = Math.cos(tilt);
        int tu = 0, ty = -99, tv = 0;
        for (double t = 0; t <= len; t += 0.4) {
            // The radius tapers to 15 percent of r0 at the tip.
            double r = r0 * (1.0 - t / len * 0.85);
            double cu = bu + du * t, cv = bv + dv * t, cy = -0.5 + dy * t;
            int ri = (int) Math.ceil(r);
            for (int a = -ri; a <= ri; a++) for (int b = -ri; b <= ri; b++) for (int c = -ri; c <= ri; c++) {
                // The 0.15 slack lets a radius of exactly 1 take the six face neighbours but no
                // diagonals.
                if (a * a + b * b + c * c > r * r + 0.15) continue;
                int u = (int) Math.round(cu + a), y = (int) Math.round(cy + b), v = (int) Math.round(cv + c);
                // Blocks below the floor are dropped, so shards never cut into it.
                if (y < 0 || y >= HEIGHT) continue;
                put(u, y, v, defaultState(MorganBlocks.FAE_CRYSTAL));
                // Only a strictly higher block moves the spike, so the first found at the top
                // height keeps it.
                if (y > ty) {
                    ty = y;
                    tu = u;
                    tv = v;
                }
            }
        }
        // a spike atop the highest block of every upright shard
        if (!drop && ty >= 0 && ty + 1 < HEIGHT)
            put(tu, ty + 1, tv, defaultState(MorganBlocks.FAE_CRYSTAL_SPIKE));
    }

    /** Whether a shard crystal is planned at {@code p}. */
    private boolean crystal(BlockPos p) {
        Entry e = map.get(p);
        return e != null && e.state().is(MorganBlocks.FAE_CRYSTAL.get());
    }

    /**
     * Two rails (radius 11 at y=7, radius 13 at y=6) running around the back
     * of the hall from 35 to 325 degrees, with posts under both ends and a
     * spine hung under every other straight cell. Cells taken by shards are
     * skipped.
     */
    private void ring() {
        for (int radius : new int[]{11, 13}) {
            // Radius 11 sits at y 7, radius 13 one lower at y 6.
            int railY = radius < RING ? RAIL_Y : RAIL_Y - 1;
            List<int[]> cells = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            int[] prev = null;
            // 180 degrees is straight behind the seat; the 70 degrees around the front stay open.
            for (double deg = 35; deg <= 325; deg += 0.5) {
                double a = Math.toRadians(deg);
                int[] c = new int[]{(int) Math.round(Math.sin(a) * radius), (int) Math.round(Math.cos(a) * radius)};
                // bridge diagonal steps so the rail stays connected
                if (prev != null && prev[0] != c[0] && prev[1] != c[1]) add(cells, seen, new int[]{c[0], prev[1]});
                add(cells, seen, c);
                prev = c;
            }
            Set<BlockPos> rail = new HashSet<>();
            for (int[] c : cells) rail.add(at(c[0], railY, c[1]));
            // posts only at the two ends, from the floor up to the rail
            Set<BlockPos> posts = new HashSet<>();
            // The first and last cells are the arc's ends; posts run from y 0 to just below the
            // rail, except where a shard stands.
            for (int[] c : new int[][]{cells.get(0), cells.get(cells.size() - 1)}) {
                posts.add(at(c[0], railY, c[1]));
                for (int h = 0; h < railY; h++) {
                    if (crystal(at(c[0], h, c[1]))) continue;
                    put(c[0], h, c[1], defaultState(MorganBlocks.THRONE_POST));
                }
            }
            int k = 0;
            for (int[] c : cells) {
                BlockPos p = at(c[0], railY, c[1]);
                // Skipped cells stay in the rail set, so neighbours still show a link toward them.
                if (crystal(p)) continue;
                boolean post = posts.contains(p);
                boolean n = rail.contains(p.north()), s = rail.contains(p.south()), e = rail.contains(p.east()), w = rail.contains(p.west());
                Direction in = null;
                // in points toward the seat's side, set only on straight runs; corners and
                // junctions get null, so no spine and OUT north.
                if ((n || s) && !e && !w) in = seat.getX() < p.getX() ? Direction.WEST : Direction.EAST;
                else if ((e || w) && !n && !s) in = seat.getZ() < p.getZ() ? Direction.NORTH : Direction.SOUTH;
                // k advances only on straight non-post cells, so every other one of those gets a
                // spine.
                boolean spine = !post && in != null && (k++ % 2 == 0);
                put(p, defaultState(MorganBlocks.THRONE_RAIL)
                        .setValue(ThroneRailBlock.NORTH, n)
                        .setValue(ThroneRailBlock.SOUTH, s)
                        .setValue(ThroneRailBlock.EAST, e)
                        .setValue(ThroneRailBlock.WEST, w)
                        .setValue(ThroneRailBlock.POST, post)
                        .setValue(ThroneRailBlock.SPINE, spine)
                        .setValue(ThroneRailBlock.OUT, in == null ? Direction.NORTH : in));
                if (spine && !crystal(p.below()) && !rail.contains(p.below()))
                    put(p.below(), defaultState(MorganBlocks.THRONE_SPINE)
                            .setValue(HorizontalDirectionalBlock.FACING, in));
            }
        }
    }

    private static void add(List<int[]> cells, Set<Long> seen, int[] c) {
        // u fills the high 32 bits and v is masked into the low 32, so a negative v cannot spill
        // into u; u -1, v 2 gives 0xFFFFFFFF00000002.
        long key = ((long) c[0] << 32) ^ (c[1] & 0xFFFFFFFFL);
        if (seen.add(key)) cells.add(c);
    }
}
