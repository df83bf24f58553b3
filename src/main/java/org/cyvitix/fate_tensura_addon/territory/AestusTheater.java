/*
 * Builds an in-memory plan of a round, domed theater centred on a floor position, with no world
 * access. blueprint scans every column within radius r, clips anything above the wall to a sphere,
 * and asks block for the state at each offset, keying results by absolute position in a new
 * mutable HashMap. block tests regions in a fixed order (dome, ground disc, outer wall, front
 * stage, columns, galleries), so an earlier region wins wherever two overlap. onColumnLine and
 * wrap supply the angular tests, and seat orients the stair seats.
 */
package org.cyvitix.fate_tensura_addon.territory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class AestusTheater {
    private AestusTheater() {}

    public static Map<BlockPos, BlockState> blueprint(BlockPos floor, Direction front, int r, int wallHeight) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        // Uses the same atan2(z, x) convention as each column's angle, so the two can be
        // subtracted; for example, SOUTH (stepZ 1) gives π/2.
        double frontAngle = Math.atan2(front.getStepZ(), front.getStepX());
        // The dome clip keeps a layer only while its height above the wall is at most r + 0.5, so
        // a top of wallHeight + r + 1 always covers it.
        int top = wallHeight + r + 1;

        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The 0.5 tolerance rounds the edge outward; with r = 15, offset (15, 3) at d ≈
                // 15.30 is kept and (15, 6) at d ≈ 16.16 is dropped.
                if (d > r + 0.5) continue;
                double angle = Math.atan2(dz, dx);
                // Wrapping first makes rel the true angular gap in 0..π; for example, 170° minus
                // -170° is a raw 340°, which wraps to -20°, so rel is 20°.
                double rel = Math.abs(wrap(angle - frontAngle));
                for (int y = 0; y <= top; y++) {
                    if (y > wallHeight) {
                        double h = y - wallHeight;
                        if (Math.sqrt(d * d + h * h) > r + 0.5) continue;
                    }
                    BlockState state = block(dx, y, dz, d, angle, rel, r, wallHeight);
                    // Air results are stored as well, so applying the plan also clears whatever
                    // stood inside the shell.
                    if (state != null) out.put(floor.offset(dx, y, dz), state);
                }
            }
        }
        return out;
    }

    /**
     * Shifts by whole turns until the angle lies in [-π, π]; the loops handle any number of extra
     * turns.
     */
    private static double wrap(double a) {
        while (a > Math.PI) a -= Math.PI * 2;
        while (a < -Math.PI) a += Math.PI * 2;
        return a;
    }

    /** True within 0.7 blocks of one of the twelve radial column lines (every 30 degrees). */
    private static boolean onColumnLine(double angle, double d) {
        double step = Math.PI / 6;
        // The angular distance to the nearest 30° multiple times d approximates arc length in
        // blocks, keeping lines equally wide at every radius; for example, at 33° and d = 10 it is
        // about 0.52, which is on a line.
        double off = Math.abs(wrap(angle - Math.round(angle / step) * step));
        return off * d < 0.7;
    }


    /** The block at one offset of the theater: dome above the wall, floor disc, outer wall,
     *  stage sector facing the front, and the seating ring elsewhere. */
    private static BlockState block(int dx, int y, int dz,
                                     double d, double angle, double rel, int r, int wall) {
        // The stage spans 26° either side of the front direction.
        boolean stage = rel < Math.toRadians(26);

        // ---- dome above the wall ----
        if (y > wall) {
            double h = y - wall;
            double shell = Math.sqrt(d * d + h * h);
            // Shell blocks run from r - 1 to r + 0.5 from the dome centre, so the dome is about
            // one and a half blocks thick.
            if (shell < r - 1) return Blocks.AIR.defaultBlockState(); // hollow inner
            // up is the fraction of the radius climbed; bands are a gold and red checker below
            // 0.30, mixed terracotta up to 0.70, and yellow above.
            double up = h / r;
            // light at the apex
            if (d < 2.2) return Blocks.SHROOMLIGHT.defaultBlockState();
            // column lines continue up through the dome
            if (onColumnLine(angle, Math.max(d, 1))) return Blocks.GOLD_BLOCK.defaultBlockState();
            if (up < 0.30) {
                return (((dx + dz + y) % 4 == 0) ? Blocks.GOLD_BLOCK : Blocks.RED_TERRACOTTA)
                        .defaultBlockState();
            }
            if (up < 0.70) {
                // floorMod keeps n in 0..8 for negative offsets too; n is split 3, 2, 2, 2 across
                // the four colours.
                int n = Math.floorMod(dx * 7 + dz * 13 + y * 5, 9);
                return (n < 3 ? Blocks.LIGHT_BLUE_TERRACOTTA
                        : n < 5 ? Blocks.WHITE_TERRACOTTA
                        : n < 7 ? Blocks.ORANGE_TERRACOTTA : Blocks.PINK_TERRACOTTA).defaultBlockState();
            }
            return Blocks.YELLOW_TERRACOTTA.defaultBlockState();
        }

        // ---- ground disc ----
        if (y == 0) {
            // The floor edge uses the same d > r - 1 test as the outer wall, so the wall stands on
            // brick.
            if (d > r - 1) return Blocks.RED_NETHER_BRICKS.defaultBlockState();
            if (d < 2) return Blocks.GOLD_BLOCK.defaultBlockState();
            // red carpet aisles along both axes
            if ((Math.abs(dx) <= 1 || Math.abs(dz) <= 1) && d < r - 4) return Blocks.RED_WOOL.defaultBlockState();
            // These ring radii are fixed and do not scale with r.
            if (d >= 5.5 && d < 6.5 || d >= 10.5 && d < 11.5) return Blocks.GOLD_BLOCK.defaultBlockState();
            // rings of lights
            if (d >= 12.5 && d < 13.5 && Math.floorMod(dx + dz, 3) == 0)
                return Blocks.SHROOMLIGHT.defaultBlockState();
            if (d >= 3.5 && d < 4.5 && Math.floorMod(dx - dz, 3) == 0)
                return Blocks.SHROOMLIGHT.defaultBlockState();
            if (d >= 8 && d < 9 && Math.floorMod(dx * 2 + dz, 5) == 0)
                return Blocks.SHROOMLIGHT.defaultBlockState();
            // These are diagonal lines of quartz through the floor, every fourth diagonal in each
            // direction.
            boolean crack = Math.floorMod(dx + dz, 4) == 0 || Math.floorMod(dx - dz, 4) == 0;
            if (crack) return Blocks.SMOOTH_QUARTZ.defaultBlockState();
            return (d < 10.5 ? Blocks.RED_TERRACOTTA : Blocks.POLISHED_BLACKSTONE).defaultBlockState();
        }

        // ---- outer wall ring, from the disc up to the dome ----
        if (d > r - 1) {
            // lights where the column lines meet the top of the wall
            if (y == wall - 1 && onColumnLine(angle, d)) return Blocks.SHROOMLIGHT.defaultBlockState();
            // Gold at every fifth layer lines up with the gallery tiers at 5 and 10.
            return (y % 5 == 0 || y == wall
                    ? Blocks.GOLD_BLOCK : Blocks.RED_NETHER_BRICKS).defaultBlockState();
        }

        // ---- stage sector at the front ----
        if (stage && d >= r - 9) {
            // floor rises in discrete steps (0..3) towards the back
            int s = (int) Math.min(3, Math.floor((d - (r - 9)) / 2.0));
            // pipe colonnade of varying height along the back
            if (d > r - 2.2) {
                // Buckets rel into 4° steps to give heights 8, 10, 12 or 14; for example, rel 10°
                // rounds 2.5 up to 3, so the pipe is 14.
                int pipe = 8 + Math.floorMod((int) Math.round(Math.toDegrees(rel) / 4), 4) * 2;
                if (y <= pipe) return (y == pipe ? Blocks.GOLD_BLOCK : Blocks.QUARTZ_PILLAR)
                        .defaultBlockState();
                return Blocks.AIR.defaultBlockState();
            }
            // rel * d is the sideways distance in blocks, so the dais is about three blocks wide
            // at any radius.
            boolean centre = rel * d < 1.5;
            // centre dais with a throne
            if (centre && d > r - 4.5 && d <= r - 2.2) {
                if (y <= s) return Blocks.RED_WOOL.defaultBlockState();
                if (y == s + 1) return Blocks.GOLD_BLOCK.defaultBlockState();
                // The throne back sits on the outer part of the dais, capped with chiselled quartz
                // at s + 4.
                if (d > r - 3.3 && y <= s + 4)
                    return (y == s + 4 ? Blocks.CHISELED_QUARTZ_BLOCK : Blocks.GOLD_BLOCK)
                            .defaultBlockState();
                return Blocks.AIR.defaultBlockState();
            }
            if (y <= s) return ((y == s ? Blocks.RED_WOOL : Blocks.RED_NETHER_BRICKS).defaultBlockState());
            return Blocks.AIR.defaultBlockState();
        }

        // ---- columns along the column lines ----
        if (d >= r - 4.5 && d < r - 3.5 && onColumnLine(angle, d)) {
            // Gold bands at 5 and 10 meet the gallery floors.
            return (y == 5 || y == 10 || y == wall - 1
                    ? Blocks.GOLD_BLOCK : Blocks.QUARTZ_PILLAR).defaultBlockState();
        }

        // ---- galleries, lanterns, seats and rose bushes outside the stage ----
        if (d > r - 4 && !stage) {
            // Each gallery floor has a gold railing one layer up, only on its inner edge where d ≤
            // r - 3.
            for (int tier : new int[]{5, 10}) {
                if (y == tier) return Blocks.RED_TERRACOTTA.defaultBlockState();
                if (y == tier + 1 && d <= r - 3) return Blocks.GOLD_BLOCK.defaultBlockState();
            }
            // Lanterns hang one layer below each gallery floor.
            if ((y == 4 || y == 9) && d > r - 3.6 && d <= r - 2.5 && Math.floorMod(dx * 3 + dz, 4) == 0) {
                return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
            }
            if (y == 1 && d > r - 2.5) {
                return seat(dx, dz);
            }
            if (y == 1 && d <= r - 3.5 && Math.floorMod(dx * 3 + dz, 7) == 0) {
                return Blocks.ROSE_BUSH.defaultBlockState();
            }
            // Uses the same selector as the lower half, so each upper half lands on its lower
            // half.
            if (y == 2 && d <= r - 3.5 && Math.floorMod(dx * 3 + dz, 7) == 0) {
                return Blocks.ROSE_BUSH.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);
            }
        }
        return Blocks.AIR.defaultBlockState();
    }

    private static BlockState seat(int dx, int dz) {
        // The seat faces outward along the dominant axis, and ties go to the z axis; for example,
        // (3, -3) faces NORTH.
        Direction f = Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        return Blocks.RED_NETHER_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, f);
    }
}
