/*
 * Builds a square house as a map from world block positions to block states, centered on a floor
 * point and turned to face a given direction. blueprint walks every local column within one block
 * of the outline, and every height from the floor to five above the walls, asking block for the
 * state at each local point. block sorts each point by height and by its ring distance from the
 * center into roof, floor, outer wall, inner wall or interior, and hands interior points to
 * furniture. Local lx runs along the right-hand direction and lz toward the front, so the door
 * stays on the front side however the house is turned.
 */
package org.cyvitix.fate_tensura_addon.territory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;

/**
 * Block blueprint for the yellow house theater: a square house with yellow terracotta outer walls,
 * blue terracotta inner walls, a checkered terracotta floor, a stepped brick roof with a chimney,
 * and a furnished interior.
 */
public final class YellowHouseTheater {

    /** Half the width of the house outline, measured from the center column. */
    public static final int HALF = 11;

    private YellowHouseTheater() {
    }

    /**
     * Absolute block map for the theater. {@code floor} is the center of the floor layer,
     * {@code front} is the side with the door and {@code wall} is the height of the walls.
     * Points inside the house that hold nothing map to air; points outside the outline are absent.
     */
    public static Map<BlockPos, BlockState> blueprint(BlockPos floor, Direction front, int wall) {
        // Keyed by absolute position, so each block gets exactly one state.
        Map<BlockPos, BlockState> out = new HashMap<>();
        Direction right = front.getClockWise();
        // The ceiling is at wall+1, and the four roof steps fill wall+2 through wall+5.
        int roofTop = wall + 5;
        // The loop runs to HALF+1 so the lowest roof step's one-block overhang is reached.
        for (int lx = -HALF - 1; lx <= HALF + 1; lx++) {
            for (int lz = -HALF - 1; lz <= HALF + 1; lz++) {
                for (int y = 0; y <= roofTop; y++) {
                    BlockState state = block(lx, y, lz, wall, front, right);
                    if (state == null) {
                        continue;
                    }
                    // Turns local coordinates into a world offset. With front NORTH, right is
                    // EAST, so lx=2, lz=11 lands at (2, y, -11) from floor.
                    BlockPos pos = floor.offset(
                            right.getStepX() * lx + front.getStepX() * lz,
                            y,
                            right.getStepZ() * lx + front.getStepZ() * lz);
                    out.put(pos, state);
                }
            }
        }
        return out;
    }

    private static BlockState block(int lx, int y, int lz, int wall, Direction front, Direction right) {
        int ax = Math.abs(lx);
        int az = Math.abs(lz);
        // Points with equal edge form a square ring, so 11 is the outer wall ring and 10 the inner
        // wall ring.
        int edge = Math.max(ax, az);

        if (y > wall) {
            int k = y - wall - 1;
            // Checked before the ceiling so the chimney column pierces it and rises through every
            // roof layer.
            if (lx == HALF - 4 && lz == -HALF + 4 && y <= wall + 5) {
                return Blocks.BRICKS.defaultBlockState();
            }
            if (y == wall + 1 && edge <= HALF) {
                return (Math.floorMod(lx, 4) == 0 ? Blocks.STRIPPED_SPRUCE_LOG : Blocks.DARK_OAK_PLANKS)
                        .defaultBlockState();
            }
            // Each roof step shrinks by three: k=1 reaches 12 (one past the walls), k=2 reaches 9,
            // k=3 reaches 6 and k=4 reaches 3. The outer two rings of each step are red trim, and
            // points at k=0 outside the ceiling fall through to null.
            int reach = HALF + 1 - 3 * (k - 1);
            if (k >= 1 && edge <= reach) {
                return (edge >= reach - 1 ? Blocks.RED_TERRACOTTA : Blocks.BRICKS).defaultBlockState();
            }
            return null;
        }

        if (edge > HALF) {
            return null;
        }
        if (y == 0) {
            // Dirt sits under the four corner sunflowers at (±9, ±9).
            if (edge == HALF - 2 && ax == HALF - 2 && az == HALF - 2) {
                return Blocks.DIRT.defaultBlockState();
            }
            if (edge >= HALF - 1) {
                return Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            }
            // For a negative odd sum, % yields -1, which still differs from 0, so the checker
            // pattern stays unbroken across both axes.
            return ((lx + lz) % 2 == 0 ? Blocks.RED_TERRACOTTA : Blocks.BROWN_TERRACOTTA).defaultBlockState();
        }
        // The door is three blocks wide, rows 1 to 3, and is cut through both wall rings on the
        // front side.
        boolean door = (lz == HALF || lz == HALF - 1) && ax <= 1 && y <= 3;
        boolean window = y == 2 || y == 3 || y == 6 || y == 7;

        if (edge == HALF) {
            if (door) {
                return Blocks.AIR.defaultBlockState();
            }
            // The green frame has sides at |lx|=2 and a lintel at y=4.
            if (lz == HALF && ax == 2 && y <= 4 || lz == HALF && ax <= 2 && y == 4) {
                return Blocks.GREEN_TERRACOTTA.defaultBlockState();
            }
            // These bands are checked before the windows, so a window row that equals wall becomes
            // sandstone.
            if (y == 5 || y == wall) {
                return Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            }
            // along is the coordinate running the length of this wall. The corner, where both
            // coordinates are 11, is caught next.
            int along = ax == HALF ? lz : lx;
            if (ax == HALF && az == HALF) {
                return Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            }
            boolean byDoor = lz == HALF && Math.abs(along) <= 2;
            // Within 9 of the wall center, window rows put panes at multiples of 4, flanked by
            // green shutters. For example, along=4 is glass, 3 and 5 are green and 6 is yellow.
            // The front wall skips |along|<=2 around the door frame.
            if (window && !byDoor && Math.abs(along) <= HALF - 2) {
                if (Math.floorMod(along, 4) == 0) {
                    return Blocks.GLASS_PANE.defaultBlockState();
                }
                if (Math.floorMod(along, 4) == 1 || Math.floorMod(along, 4) == 3) {
                    return Blocks.GREEN_TERRACOTTA.defaultBlockState();
                }
            }
            return Blocks.YELLOW_TERRACOTTA.defaultBlockState();
        }

        if (edge == HALF - 1) {
            if (door) {
                return Blocks.AIR.defaultBlockState();
            }
            int along = ax == HALF - 1 ? lz : lx;
            // The inner ring opens only behind the outer panes: multiples of 4 up to 8, excluding
            // the spots beside the door. This leaves each pane visible from inside.
            if (window && Math.floorMod(along, 4) == 0
                    && Math.abs(along) <= HALF - 3
                    && (lz != HALF - 1 || Math.abs(along) > 2)) {
                return Blocks.AIR.defaultBlockState();
            }
            return (y == 1 ? Blocks.BLUE_TERRACOTTA : Blocks.LIGHT_BLUE_TERRACOTTA).defaultBlockState();
        }

        BlockState furniture = furniture(lx, y, lz, front, right);
        // Interior points with no furnishing become air, so blueprint clears them.
        return furniture != null ? furniture : Blocks.AIR.defaultBlockState();
    }

    /** Interior furnishings: a bed, two chairs, a table, the easel, a central rug, corner sunflowers and lanterns. */
    private static BlockState furniture(int lx, int y, int lz, Direction front, Direction right) {
        // The bed has a wool base and, at y=2, a headboard at lz=-9, white carpet at lz=-8 and red
        // carpet elsewhere.
        if (lx >= 3 && lx <= 4 && lz >= -9 && lz <= -6) {
            if (y == 1) {
                return Blocks.YELLOW_WOOL.defaultBlockState();
            }
            if (y == 2 && lz == -9) {
                return Blocks.YELLOW_TERRACOTTA.defaultBlockState();
            }
            if (y == 2) {
                return (lz == -8 ? Blocks.WHITE_CARPET : Blocks.RED_CARPET).defaultBlockState();
            }
        }
        if (y == 1 && lx == -3 && lz == -8) {
            // Facings come from the world directions front and right, so they turn with the house.
            return Blocks.OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, front.getOpposite());
        }
        if (y == 1 && lx == HALF - 4 && lz == -2) {
            return Blocks.OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, right);
        }
        // A fence topped by a slab.
        if (lx == -HALF + 5 && lz == -HALF + 3 && (y == 1 || y == 2)) {
            return (y == 1 ? Blocks.OAK_FENCE : Blocks.OAK_SLAB).defaultBlockState();
        }
        if (y == 1 && lx == -HALF + 4 && lz == HALF - 7) {
            return Fate_tensura_addon.EASEL.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, right);
        }
        // A 7x7 rug with a yellow border at ring 3 and orange inside.
        if (y == 1 && Math.abs(lx) <= 3 && Math.abs(lz) <= 3) {
            return (Math.max(Math.abs(lx), Math.abs(lz)) == 3
                    ? Blocks.YELLOW_CARPET : Blocks.ORANGE_CARPET).defaultBlockState();
        }
        // The upper half at y=2 pairs with the lower half at y=1, which stands on the floor dirt.
        if (Math.abs(lx) == HALF - 2 && Math.abs(lz) == HALF - 2 && (y == 1 || y == 2)) {
            return Blocks.SUNFLOWER.defaultBlockState()
                    .setValue(DoublePlantBlock.HALF,
                            y == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER);
        }
        // Places nine lanterns at lx, lz in {-6, 0, 6}. They appear only when wall is at least 9,
        // since furniture is reached only for y<=wall.
        if (y == 9 && Math.floorMod(lx, 6) == 0 && Math.floorMod(lz, 6) == 0
                && Math.abs(lx) <= 6 && Math.abs(lz) <= 6) {
            return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        }
        return null;
    }
}
