package org.cyvitix.fate_tensura_addon.territory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Osaka Castle: a five-tier donjon on a stepped stone dais, topped by a small gilded cap.
 *
 * <p>Front is +Z in the local frame; {@link #blueprint} rotates every block into the world frame.
 * Each tier is a floor, two wall storeys, a soffit ring with eaves and a stepped skirt.
 */
public final class OsakaCastle {

    private OsakaCastle() {}

    /** Half-footprint of the stone dais; everything keeps inside this square. */
    public static final int BASE = 12;
    /** Height of the stone dais in blocks. */
    public static final int BASE_HEIGHT = 6;
    /** Donjon tiers above the dais. */
    public static final int TIERS = 5;
    /** Height of each tier in blocks. */
    public static final int TIER_HEIGHT = 5;
    /** Footprint half-width per tier — the taper. */
    private static final int[] HALF = { 8, 7, 6, 5, 3 };

    /**
     * Dais courses, then five tiers of five courses, then three courses for the cap: 6 + 25 + 3 =
     * 34.
     */
    public static int height() {
        return BASE_HEIGHT + TIERS * TIER_HEIGHT + 3;
    }

    /** World placements for the castle with its front facing {@code front}; may contain AIR to carve. */
    public static Map<BlockPos, BlockState> blueprint(BlockPos floor, Direction front) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        // Local +X maps to the direction clockwise of front, local +Z to front.
        Direction right = front.getClockWise();
        // Every cell of the 25×25 dais square is asked at every course. The rotation is
        // one-to-one, so no two local cells land on the same world position.
        for (int lx = -BASE; lx <= BASE; lx++) {
            for (int lz = -BASE; lz <= BASE; lz++) {
                for (int y = 0; y <= height(); y++) {
                    BlockState state = block(lx, y, lz);
                    if (state == null) continue;
                    // For example, front NORTH gives right EAST, so local (lx 1, lz 2) lands at
                    // floor + (1, y, -2).
                    BlockPos pos = floor.offset(right.getStepX() * lx + front.getStepX() * lz,
                            y, right.getStepZ() * lx + front.getStepZ() * lz);
                    out.put(pos, orient(state, front, right));
                }
            }
        }
        return out;
    }

    /** Turns a stair's local-frame facing into the world frame. */
    private static BlockState orient(BlockState state, Direction front, Direction right) {
        // Only stairs carry a facing to turn. Logs stand on the Y axis, and fences and lanterns
        // have no facing, so they pass through unchanged.
        if (!state.hasProperty(StairBlock.FACING)) return state;
        Direction world = switch (state.getValue(StairBlock.FACING)) {
            case SOUTH -> front;
            case NORTH -> front.getOpposite();
            case EAST -> right;
            case WEST -> right.getOpposite();
            default -> front.getOpposite();
        };
        return state.setValue(StairBlock.FACING, world);
    }

    private static BlockState eave(int lx, int lz, int ax, int az) {
        // The stair faces the centre across the face it sits on: across X on the ±X faces (ax >
        // az), otherwise across Z. Callers never pass a corner, where ax == az.
        Direction low = ax > az ? (lx > 0 ? Direction.WEST : Direction.EAST)
                : (lz > 0 ? Direction.NORTH : Direction.SOUTH);
        return Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, low);
    }

    /** The castle by rule, or null where nothing is placed. */
    private static BlockState block(int lx, int y, int lz) {
        int ax = Math.abs(lx), az = Math.abs(lz);
        int edge = Math.max(ax, az); // square rings, so the footprint is square

        if (y < BASE_HEIGHT) {
            // Stone dais, stepping in by a block every couple of courses.
            int reach = BASE - (y / 2);
            if (edge > reach) return null;
            // A positional hash; & 7 keeps it in 0..7 even for negative coordinates. About one
            // brick in eight is cracked and one mossy, the same on every rebuild.
            int h = (lx * 31 + y * 17 + lz * 7) & 7;
            if (edge >= reach - 1) {
                return (h == 0 ? Blocks.CRACKED_STONE_BRICKS
                        : h == 1 ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS).defaultBlockState();
            }
            return Blocks.STONE.defaultBlockState();
        }

        // A fence ring around the top of the dais, outside the lowest tier.
        if (y == BASE_HEIGHT && edge > HALF[0]) {
            // The top dais course has reach 10, so the fence stands on its outer brick ring. Rings
            // 9, 11 and 12 stay empty.
            return edge == BASE - 2
                    ? Blocks.DARK_OAK_FENCE.defaultBlockState() : null;
        }

        // y 6 is tier 0, course 0. k counts courses within a tier: 0 floor, 1–2 walls, 3 soffit, 4
        // skirt.
        int rel = y - BASE_HEIGHT;
        int tier = rel / TIER_HEIGHT;
        int k = rel % TIER_HEIGHT;
        // From y 31 up, top receives courses counted from 0.
        if (tier >= TIERS) return top(lx, y - (BASE_HEIGHT + TIERS * TIER_HEIGHT), lz);
        int h = HALF[tier];

        if (k <= 2) {
            if (edge > h) return null;
            if (k == 0 && edge < h) return Blocks.SPRUCE_PLANKS.defaultBlockState();
            if (edge < h) {
                // Lanterns sit on a 4-block grid at least two blocks in from the wall, hanging
                // under the k 3 soffit planks. In the top tier (half 3) only the centre qualifies.
                if (k == 2 && Math.floorMod(lx, 4) == 0 && Math.floorMod(lz, 4) == 0 && edge < h - 1) {
                    return Blocks.LANTERN.defaultBlockState()
                            .setValue(LanternBlock.HANGING, true);
                }
                return Blocks.AIR.defaultBlockState();
            }
            // The wall ring: posts at the corners and every third block, white upper walls,
            // fence windows on the middle course.
            if (ax == h && az == h) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
            // On a face cell exactly one of ax, az equals h, so the other coordinate runs along
            // the face.
            int along = ax == h ? lz : lx; // position along this face
            if (Math.floorMod(along, 3) == 0) return Blocks.DARK_OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
            if (k == 2) return Blocks.WHITE_WOOL.defaultBlockState();
            // Windows keep clear of the corner posts. For h 8 they sit at along ±1, ±2, ±4 and ±5,
            // because the multiples of 3 are posts.
            if (k == 1 && Math.abs(along) < h - 1) {
                return Blocks.SPRUCE_FENCE.defaultBlockState();
            }
            return Blocks.SPRUCE_PLANKS.defaultBlockState();
        }
        if (k == 3) { // soffit ring under the eaves
            // The eave ring overhangs the tier by one block; for tier 0 that is ring 9, still
            // inside BASE.
            if (edge == h + 1) return ax == az ? Blocks.GOLD_BLOCK.defaultBlockState() : eave(lx, lz, ax, az);
            return edge <= h ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : null;
        }
        // k4: skirt stepping in to the next tier
        if (edge == h) return ax == az ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : eave(lx, lz, ax, az);
        return edge < h ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : null;
    }

    /** The top cap: ridge, slab crest and gold finials. */
    private static BlockState top(int lx, int k, int lz) {
        int ax = Math.abs(lx), az = Math.abs(lz);
        if (k == 0) return ax <= 2 && az <= 1 ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : null;
        if (k == 1) {
            if (az == 0 && ax == 2) return Blocks.GOLD_BLOCK.defaultBlockState();
            return az == 0 && ax <= 1 ? Blocks.DARK_OAK_SLAB.defaultBlockState() : null;
        }
        return k == 2 && az == 0 && ax == 2 ? Blocks.GOLD_BLOCK.defaultBlockState() : null;
    }
}
