/*
 * Builds a round chamber as block positions mapped to states around a floor position: a patterned
 * floor, a wall ring with four doorways and glass, inner pillars, a raised piece facing the front
 * direction, and eight gold pipes on the wall top. blueprint asks block for every column within
 * r+0.5 at each height, then writes the pipes over that result. muzzles gives the point just above
 * each pipe, so both methods must share the same angles, radius and heights.
 */
package org.cyvitix.fate_tensura_addon.territory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LaudatumTheater {
    /**
     * Pipe angles are spaced 2*PI/PIPES apart, starting at PI/8.
     */
    private static final int PIPES = 8;

    private LaudatumTheater() {
    }

    // Normalizes an angle into [-PI, PI].
    private static double wrap(double value) {
        while (value > Math.PI) value -= Math.PI * 2;
        while (value < -Math.PI) value += Math.PI * 2;
        return value;
    }

    // True when the point at (angle, d) lies within halfWidth blocks of a radial line repeating every step radians.
    private static boolean onLine(double angle, double d, double step, double phase, double halfWidth) {
        // Subtracting the nearest multiple of step leaves the angular offset from the closest
        // line; multiplied by d, it approximates that distance in blocks.
        double off = Math.abs(wrap(angle - phase - Math.round((angle - phase) / step) * step));
        return off * d < halfWidth;
    }

    /**
     * Even pipes are 4 tall and odd ones 7; for example, i=3 gives 4+1*3=7.
     */
    private static int pipeHeight(int i) {
        return 4 + i % 2 * 3;
    }

    public static List<BlockPos> muzzles(BlockPos floor, int r, int wall) {
        List<BlockPos> out = new ArrayList<>();
        for (int i = 0; i < PIPES; i++) {
            double theta = Math.PI / 8 + i * Math.PI * 2 / PIPES;
            // Uses the same placement as the pipes in blueprint: with r=16 and i=0, theta=PI/8
            // gives x=round(14.32)=14 and z=round(5.93)=6, one block above the pipe top.
            out.add(floor.offset((int) Math.round(Math.cos(theta) * (r - .5)),
                    wall + pipeHeight(i) + 1, (int) Math.round(Math.sin(theta) * (r - .5))));
        }
        return out;
    }

    public static Map<BlockPos, BlockState> blueprint(BlockPos floor, Direction front, int r, int wall) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        // This is the facing's angle in the XZ plane; SOUTH (x 0, z 1) gives PI/2, and rel below
        // is each column's absolute angle from it.
        double frontAngle = Math.atan2(front.getStepZ(), front.getStepX());
        for (int dx = -r - 1; dx <= r + 1; dx++)
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > r + .5) continue;
                double angle = Math.atan2(dz, dx);
                double rel = Math.abs(wrap(angle - frontAngle));
                // Heights reach wall+8 so that the interior is also cleared above the wall.
                for (int y = 0; y <= wall + 8; y++) {
                    BlockState s = block(dx, y, dz, d, angle, rel, r, wall);
                    // A null result leaves that position out of the map.
                    if (s != null) out.put(floor.offset(dx, y, dz), s);
                }
            }
        for (int i = 0; i < PIPES; i++) {
            double theta = Math.PI / 8 + i * Math.PI * 2 / PIPES;
            int px = (int) Math.round(Math.cos(theta) * (r - .5));
            int pz = (int) Math.round(Math.sin(theta) * (r - .5));
            // These pipe blocks are written after the grid, so they replace whatever block
            // returned there; the top block is raw gold.
            for (int y = wall + 1; y <= wall + pipeHeight(i); y++)
                out.put(floor.offset(px, y, pz), (y == wall + pipeHeight(i) ? Blocks.RAW_GOLD_BLOCK : Blocks.GOLD_BLOCK).defaultBlockState());
        }
        return out;
    }

    private static BlockState block(int dx, int y, int dz, double d, double angle, double rel, int r, int wall) {
        // The floor checks run in order, so earlier patterns win: edge, centre, cross, gold rings,
        // lanterns, then the diagonal grid.
        if (y == 0) {
            if (d > r - 1) return Blocks.QUARTZ_BRICKS.defaultBlockState();
            if (d < 2) return Blocks.GOLD_BLOCK.defaultBlockState();
            if ((Math.abs(dx) <= 1 || Math.abs(dz) <= 1) && d < r - 3)
                return Blocks.GOLD_BLOCK.defaultBlockState();
            if ((d >= 5.5 && d < 6.5) || (d >= 10.5 && d < 11.5)) return Blocks.GOLD_BLOCK.defaultBlockState();
            if (d >= 12.5 && d < 13.5 && Math.floorMod(dx + dz, 3) == 0) return Blocks.SEA_LANTERN.defaultBlockState();
            if (d >= 3.5 && d < 4.5 && Math.floorMod(dx - dz, 3) == 0) return Blocks.SEA_LANTERN.defaultBlockState();
            if (Math.floorMod(dx + dz, 4) == 0 || Math.floorMod(dx - dz, 4) == 0)
                return Blocks.LIGHT_BLUE_CONCRETE.defaultBlockState();
            return Blocks.SMOOTH_QUARTZ.defaultBlockState();
        }
        // Above the wall, the ring yields null and is left out of the map, while the inside is set
        // to air.
        if (y > wall) return d > r - 1 ? null : Blocks.AIR.defaultBlockState();
        if (d > r - 1) {
            // Doorways lie every PI/2 from angle 0, along both axes; at d=15 an angle of 0.1 gives
            // 1.5<1.6, so the position is still inside the doorway.
            boolean doorway = onLine(angle, d, Math.PI / 2, 0, 1.6);
            if (doorway && y <= 5) return Blocks.AIR.defaultBlockState();
            if (doorway && y == 6) return Blocks.GOLD_BLOCK.defaultBlockState();
            if (y % 4 == 0 || y == wall) return Blocks.GOLD_BLOCK.defaultBlockState();
            // Glass fills y=3 to wall-2 except on twelve columns spaced PI/6 apart, which stay
            // quartz bricks.
            if (y >= 3 && y <= wall - 2 && !onLine(angle, d, Math.PI / 6, Math.PI / 12, 1.2)) return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
            return Blocks.QUARTZ_BRICKS.defaultBlockState();
        }
        // This covers columns within 1.5 blocks of the front ray and between r-4 and r-2: gold at
        // y=1, and an outer part up to y=4 capped with chiseled quartz.
        if (rel * d < 1.5 && d > r - 4 && d <= r - 2) {
            if (y == 1) return Blocks.GOLD_BLOCK.defaultBlockState();
            if (d > r - 3 && y <= 4) return (y == 4 ? Blocks.CHISELED_QUARTZ_BLOCK : Blocks.GOLD_BLOCK).defaultBlockState();
            return Blocks.AIR.defaultBlockState();
        }
        // These pillars sit on the same twelve angles as the wall's solid columns, one ring
        // further in.
        if (d >= r - 3.5 && d < r - 2.5 && onLine(angle, d, Math.PI / 6, Math.PI / 12, .7))
            return (y == 1 || y == wall ? Blocks.GOLD_BLOCK : Blocks.QUARTZ_PILLAR).defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
