package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;

/**
 * The pot's structure, derived from the core's facing: a pit of {@link #size()} by
 * {@link #size()} blocks and {@link #depth()} deep in front of the core, with a floor
 * below it and walls around it.
 */
public record InsectPotShape(int size, int depth) {
    /** Blocks that count as lining besides the workshop's masonry. */
    public static final TagKey<Block> LINING = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "insect_pot_lining"));

    /**
     * Tier 1 gives a 3x3 pit 2 deep, tier 2 gives 5x5 and 3 deep. Any other tier, including 0 or
     * negative, gives 7x7 and 4 deep.
     */
    public static InsectPotShape ofTier(int tier) {
        return switch (tier) {
            case 1 -> new InsectPotShape(3, 2);
            case 2 -> new InsectPotShape(5, 3);
            default -> new InsectPotShape(7, 4);
        };
    }

    /** A block at ({@code forward}, {@code side}, {@code y}) relative to the core: forward
     *  steps along the front, side is signed to the front's clockwise side, y is up from the core. */
    private BlockPos at(BlockPos core, Direction front, int forward, int side, int y) {
        return core.relative(front, forward).relative(front.getClockWise(), side).above(y);
    }

    /** The breeding space, which must stay open for the pot to be formed. */
    public List<BlockPos> pit(BlockPos core, Direction front) {
        List<BlockPos> out = new ArrayList<>();
        // The sides span -half to half, so odd sizes are centred on the core. Size 3 gives -1 to
        // 1.
        int half = this.size / 2;
        // The pit starts one block in front. Row 0 is the wall that holds the core.
        for (int f = 1; f <= this.size; f++) {
            for (int s = -half; s <= half; s++) {
                // depth layers, with the top layer level with the core.
                for (int y = -this.depth + 1; y <= 0; y++) {
                    out.add(at(core, front, f, s, y));
                }
            }
        }
        return out;
    }

    /** The floor under the pit and the walls around it; the core position itself is left out. */
    public List<BlockPos> lining(BlockPos core, Direction front) {
        List<BlockPos> out = new ArrayList<>();
        int half = this.size / 2;
        // The ring runs one block beyond the pit on every side, and the floor sits one layer below
        // the pit. For 3 by 2 that is 9 floor blocks plus 16 ring columns of 2, minus the core: 40
        // blocks.
        for (int f = 0; f <= this.size + 1; f++) {
            for (int s = -half - 1; s <= half + 1; s++) {
                boolean ring = f == 0 || f == this.size + 1 || Math.abs(s) == half + 1;
                boolean inside = !ring;
                if (inside) {
                    out.add(at(core, front, f, s, -this.depth));
                }
                if (ring) {
                    for (int y = -this.depth + 1; y <= 0; y++) {
                        // The core stands in the near wall at the top layer and is not checked as
                        // lining.
                        if (f == 0 && s == 0 && y == 0) {
                            continue;
                        }
                        out.add(at(core, front, f, s, y));
                    }
                }
            }
        }
        return out;
    }

    /** A lining block: tagged as {@link #LINING}, or masonry by the workshop's rules. */
    public static boolean lines(BlockState state) {
        // Masonry is tested against an empty getter at the origin, not at the block's real
        // position.
        return state.is(LINING) || WorkshopBlueprint.Part.masonry(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, state);
    }

    /** What may stand in the breeding space: air, or anything that does not block motion. */
    public static boolean open(BlockState state) {
        return state.isAir() || !state.blocksMotion();
    }

    /** Whether the lining stands complete and the pit is open. */
    public boolean formed(BlockGetter level, BlockPos core, Direction front) {
        // Lining is checked before the pit, and the first failing block ends the check.
        for (BlockPos p : lining(core, front)) {
            if (!lines(level.getBlockState(p))) {
                return false;
            }
        }
        for (BlockPos p : pit(core, front)) {
            if (!open(level.getBlockState(p))) {
                return false;
            }
        }
        return true;
    }

    /** The pit as one box. */
    public net.minecraft.world.phys.AABB box(BlockPos core, Direction front) {
        net.minecraft.world.phys.AABB box = null;
        for (BlockPos p : pit(core, front)) {
            // Grows to cover every pit cell. It stays null only if the pit has no cells.
            box = box == null ? new net.minecraft.world.phys.AABB(p) : box.minmax(new net.minecraft.world.phys.AABB(p));
        }
        return box;
    }

    /** Bugs the chamber may house: four for every three pit blocks. */
    public int capacity() {
        // Integer division rounds down: 3*3*2 = 18 gives 24, 5*5*3 = 75 gives 100, and 7*7*4 = 196
        // gives 261.
        return this.size * this.size * this.depth * 4 / 3;
    }
}
