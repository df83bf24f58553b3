// Stand-in for Minecraft's BlockGetter: something blocks can be read from (a level, a chunk, an empty world).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Walks the ray block by block and stops at the first block shape (or fluid, if the context
     * says so) it meets; a ray that meets nothing misses at its end point.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        // A ray shorter than about 1e-7 misses at once, facing UP; Minecraft skips the walk only
        // when both ends are equal.
        if (delta.lengthSqr() < 1.0E-14) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        // The walk starts and stops at the exact ends of the ray, while Minecraft first stretches
        // both ends outward by a tiny fraction.
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (true) {
            pos.set(x, y, z);
            BlockHitResult hit = clipBlock(context, pos.immutable(), from, to);
            if (hit != null) return hit;
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Direction back = nearest(-delta.x, -delta.y, -delta.z);
        return BlockHitResult.miss(to, back, BlockPos.containing(to));
    }

    /** The nearest hit of the ray on the block (or fluid) at pos, or null. */
    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        // Clips only the shape the context gives; Minecraft also clips the block's interaction
        // shape and may report that hit instead.
        VoxelShape shape = context.getBlockShape(state, this, pos);
        for (AABB box : shape.toAabbs()) {
            BlockHitResult hit = clipBox(box.move(pos), pos, from, to);
            if (hit != null && hit.getLocation().distanceToSqr(from) < bestDist) {
                best = hit;
                bestDist = hit.getLocation().distanceToSqr(from);
            }
        }
        FluidState fluid = getFluidState(pos);
        if (context.stopsAtFluid(fluid)) {
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1,
                    pos.getY() + fluid.getHeight(this, pos), pos.getZ() + 1);
            BlockHitResult hit = clipBox(box, pos, from, to);
            if (hit != null && hit.getLocation().distanceToSqr(from) < bestDist) best = hit;
        }
        return best;
    }

    /** The direction closest to a vector. */
    private static Direction nearest(double x, double y, double z) {
        Direction best = Direction.UP;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                best = d;
                bestDot = dot;
            }
        }
        return best;
    }

    /** Where the segment enters the box, with the face it crosses. */
    private static BlockHitResult clipBox(AABB box, BlockPos pos, Vec3 from, Vec3 to) {
        var entry = box.clip(from, to);
        if (entry.isEmpty()) return null;
        Vec3 at = entry.get();
        double eps = 1.0E-7;
        Direction face;
        if (Math.abs(at.x - box.minX) < eps) face = Direction.WEST;
        else if (Math.abs(at.x - box.maxX) < eps) face = Direction.EAST;
        else if (Math.abs(at.y - box.minY) < eps) face = Direction.DOWN;
        else if (Math.abs(at.y - box.maxY) < eps) face = Direction.UP;
        else if (Math.abs(at.z - box.minZ) < eps) face = Direction.NORTH;
        else if (Math.abs(at.z - box.maxZ) < eps) face = Direction.SOUTH;
        else face = nearest(from.x - at.x, from.y - at.y, from.z - at.z);
        return new BlockHitResult(at, face, pos);
    }
}
