// Stand-in for Minecraft's BlockHitResult: a hit on a block face (or a miss carrying the end point).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    /**
     * Takes no inside flag, unlike Minecraft's constructor, and this stub has no isInside.
     */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
        this(false, location, direction, blockPos);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(true, location, direction, blockPos);
    }

    public BlockHitResult withPosition(BlockPos pos) {
        return new BlockHitResult(miss, location, direction, pos);
    }

    public BlockPos getBlockPos() { return blockPos; }

    public Direction getDirection() { return direction; }

    @Override
    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
