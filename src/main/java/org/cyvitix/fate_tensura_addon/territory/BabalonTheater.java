package org.cyvitix.fate_tensura_addon.territory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A reskin of {@link AestusTheater} in blackstone, basalt and gold, with the dome
 * replaced by a low rim above the wall.
 */
public final class BabalonTheater {
    /**
     * Each block is looked up only once, so mappings do not chain. For example, smooth quartz
     * becomes polished blackstone, not blackstone. Blocks not listed keep their state.
     */
    private static final Map<Block, Block> SWAP = new HashMap<>();

    static {
        SWAP.put(Blocks.RED_NETHER_BRICKS, Blocks.POLISHED_BLACKSTONE_BRICKS);
        SWAP.put(Blocks.RED_NETHER_BRICK_STAIRS, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS);
        SWAP.put(Blocks.RED_TERRACOTTA, Blocks.GILDED_BLACKSTONE);
        SWAP.put(Blocks.RED_WOOL, Blocks.RAW_GOLD_BLOCK);
        SWAP.put(Blocks.POLISHED_BLACKSTONE, Blocks.BLACKSTONE);
        SWAP.put(Blocks.SMOOTH_QUARTZ, Blocks.POLISHED_BLACKSTONE);
        SWAP.put(Blocks.QUARTZ_PILLAR, Blocks.BASALT);
        SWAP.put(Blocks.CHISELED_QUARTZ_BLOCK, Blocks.CHISELED_POLISHED_BLACKSTONE);
        SWAP.put(Blocks.PINK_TERRACOTTA, Blocks.ORANGE_TERRACOTTA);
        SWAP.put(Blocks.LIGHT_BLUE_TERRACOTTA, Blocks.BLACK_TERRACOTTA);
        SWAP.put(Blocks.WHITE_TERRACOTTA, Blocks.YELLOW_TERRACOTTA);
        // rose bushes are removed
        SWAP.put(Blocks.ROSE_BUSH, Blocks.AIR);
    }

    private BabalonTheater() {}

    public static Map<BlockPos, BlockState> blueprint(BlockPos floor, Direction front, int r, int wall) {
        Map<BlockPos, BlockState> plan = AestusTheater.blueprint(floor, front, r, wall);
        // Every entry above the wall, including the whole dome, is recomputed as a rim block. Most
        // become air, so placing still clears them.
        plan.replaceAll((pos, block) -> {
            // everything above the wall becomes rim or air; below it the palette is swapped
            int h1 = pos.getY() - floor.getY() - wall;
            if (h1 > 0) return rim(pos.getX() - floor.getX(), h1,
                    pos.getZ() - floor.getZ(), r);
            Block to = SWAP.get(block.getBlock());
            // withPropertiesOf carries over the properties both blocks share, such as stair
            // facing.
            return to == null ? block : to.withPropertiesOf(block);
        });
        // build the rim above the outer wall ring
        for (int xz = -r - 1; xz <= r + 1; xz++)
            for (int zz = -r - 1; zz <= r + 1; zz++) {
                double d = Math.sqrt(xz * xz + zz * zz);
                if (d <= r - 1 || d > r + 0.5) continue; // outer wall ring only
                // These writes come after replaceAll, so they override whatever it produced on the
                // wall ring.
                for (int h = 1; h <= 5; h++)
                    plan.put(floor.offset(xz, wall + h, zz), rim(xz, h, zz, r));
            }
        return plan;
    }

    /** Rim block by height above the wall: basalt columns topped with gold and magma,
     *  a blackstone band with a crenellated wall, and an inner slab eave. */
    private static BlockState rim(int dx, int h, int dz, int r) {
        double d = Math.sqrt(dx * dx + dz * dz);
        double angle = Math.atan2(dz, dx);
        double step = Math.PI / 6;
        // angle comes straight from atan2, so snapping needs no wrapping. The width 0.8 is a
        // little wider than the 0.7 used for the theater's columns.
        boolean column = Math.abs(angle - Math.round(angle / step) * step) * d < 0.8;
        if (d > r - 1) {
            if (column && h <= 5)
                return (h == 5 ? Blocks.MAGMA_BLOCK
                        : h == 4 ? Blocks.GOLD_BLOCK : Blocks.BASALT).defaultBlockState();
            if (h <= 2) return (h == 2 ? Blocks.GILDED_BLACKSTONE
                    : Blocks.POLISHED_BLACKSTONE_BRICKS).defaultBlockState();
            // angle * r approximates arc length in blocks at the wall, so wall posts alternate
            // about every block.
            if (h == 3 && Math.floorMod(Math.round(angle * r), 2) == 0)
                return Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState();
            return Blocks.AIR.defaultBlockState();
        }
        // Above the wall inside the ring, only the first layer between r - 3 and r - 1 gets a
        // slab.
        if (d > r - 3 && h == 1) // eave just inside the wall
            return Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
