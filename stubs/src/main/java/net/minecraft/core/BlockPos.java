// Stand-in for Minecraft's BlockPos: an integer block position with the neighbour/offset maths this project uses.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));

    // Packing: 26 bits x, 26 bits z, 12 bits y (as in the host's long form).
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;
    private static final int Z_SHIFT = Y_BITS;
    private static final int X_SHIFT = Y_BITS + XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & XZ_MASK) << X_SHIFT | ((long) z & XZ_MASK) << Z_SHIFT | ((long) y & Y_MASK);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - Z_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    public long asLong() { return asLong(getX(), getY(), getZ()); }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos above() { return offset(0, 1, 0); }

    public BlockPos above(int n) { return offset(0, n, 0); }

    public BlockPos below() { return offset(0, -1, 0); }

    public BlockPos below(int n) { return offset(0, -n, 0); }

    public BlockPos north() { return offset(0, 0, -1); }

    public BlockPos south() { return offset(0, 0, 1); }

    public BlockPos south(int n) { return offset(0, 0, n); }

    public BlockPos west() { return offset(-1, 0, 0); }

    public BlockPos east() { return offset(1, 0, 0); }

    public BlockPos relative(Direction dir) { return relative(dir, 1); }

    public BlockPos relative(Direction dir, int n) {
        return offset(dir.getStepX() * n, dir.getStepY() * n, dir.getStepZ() * n);
    }

    public BlockPos atY(int y) { return new BlockPos(getX(), y, getZ()); }

    /** The centre of this block as a vector. */
    public Vec3 getCenter() { return Vec3.atCenterOf(this); }

    /** Squared distance from the centre of this block to a point. */
    public double distToCenterSqr(Vec3 pos) {
        double dx = getX() + 0.5 - pos.x, dy = getY() + 0.5 - pos.y, dz = getZ() + 0.5 - pos.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos immutable() { return this; }

    public BlockPos offset(Vec3i other) {
        return offset(other.getX(), other.getY(), other.getZ());
    }

    public BlockPos subtract(Vec3i other) {
        return offset(-other.getX(), -other.getY(), -other.getZ());
    }

    /** This position turned about the origin by a quarter-turn rotation (y is kept). */
    public BlockPos rotate(Rotation rotation) {
        return switch (rotation) {
            case NONE -> this;
            case CLOCKWISE_90 -> new BlockPos(-getZ(), getY(), getX());
            case CLOCKWISE_180 -> new BlockPos(-getX(), getY(), -getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(getZ(), getY(), -getX());
        };
    }

    /** A movable copy of this position. */
    public MutableBlockPos mutable() { return new MutableBlockPos(getX(), getY(), getZ()); }

    /** Every position in the box between two corners (inclusive). */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        List<BlockPos> out = new ArrayList<>();
        for (int y = y0; y <= y1; y++)
            for (int z = z0; z <= z1; z++)
                for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
        return out;
    }

    /** Positions within the given x/y/z reach of a centre, nearest (by Manhattan distance) first. */
    public static Iterable<BlockPos> withinManhattan(BlockPos centre, int rx, int ry, int rz) {
        List<BlockPos> out = new ArrayList<>();
        for (int dx = -rx; dx <= rx; dx++)
            for (int dy = -ry; dy <= ry; dy++)
                for (int dz = -rz; dz <= rz; dz++) out.add(centre.offset(dx, dy, dz));
        // Each result is a new BlockPos, unlike Minecraft's withinManhattan, which reuses one
        // mutable cursor; ties here keep the dx, dy, dz loop order because List.sort is stable.
        out.sort((p, q) -> Integer.compare(p.distManhattan(centre), q.distManhattan(centre)));
        return out;
    }

    /** A position that can be moved in place (set/move), for loops over many blocks. */
    public static class MutableBlockPos extends BlockPos {
        private int mx;
        private int my;
        private int mz;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(0, 0, 0);
            mx = x;
            my = y;
            mz = z;
        }

        @Override public int getX() { return mx; }

        @Override public int getY() { return my; }

        @Override public int getZ() { return mz; }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(mx + dx, my + dy, mz + dz);
        }

        public MutableBlockPos set(int x, int y, int z) {
            mx = x;
            my = y;
            mz = z;
            return this;
        }

        public MutableBlockPos move(Direction dir) { return move(dir.getStepX(), dir.getStepY(), dir.getStepZ()); }

        public MutableBlockPos move(int dx, int dy, int dz) { return set(mx + dx, my + dy, mz + dz); }

        @Override
        public BlockPos immutable() { return new BlockPos(mx, my, mz); }
    }
}
