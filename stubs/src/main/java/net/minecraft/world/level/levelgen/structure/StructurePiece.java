// Stand-in for Minecraft's StructurePiece: one box of a structure. Pieces build in local coordinates
// (x across, y up, z deep); the orientation maps them and the block states they place into the world.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class StructurePiece {
    protected static final BlockState CAVE_AIR = Blocks.CAVE_AIR.defaultBlockState();

    protected final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads a saved piece: its box ("BB"), generation depth ("GD") and orientation ("O", -1 for none). */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), readBox(tag.getIntArray("BB")));
        int o = tag.getInt("O");
        setOrientation(o < 0 ? null : Direction.from2DDataValue(o));
    }

    private static BoundingBox readBox(int[] bb) {
        return bb.length == 6 ? new BoundingBox(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5]) : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    /** Builds the part of the piece that lies inside box. */
    public abstract void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot);

    /** A box of width (x) by height by depth (z) from the corner, with depth along the facing axis. */
    protected static BoundingBox makeBoundingBox(int x, int y, int z, Direction facing, int width, int height, int depth) {
        if (facing.getAxis() == Direction.Axis.Z) {
            return new BoundingBox(x, y, z, x + width - 1, y + height - 1, z + depth - 1);
        }
        return new BoundingBox(x, y, z, x + depth - 1, y + height - 1, z + width - 1);
    }

    public BoundingBox getBoundingBox() { return boundingBox; }

    public void setOrientation(Direction orientation) { this.orientation = orientation; }

    // Local (x, z) to world: depth (z) runs along the facing, width (x) across it.

    protected int getWorldX(int x, int z) {
        if (orientation == null) return x;
        return switch (orientation) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case EAST -> boundingBox.minX() + z;
            case WEST -> boundingBox.maxX() - z;
            default -> x;
        };
    }

    protected int getWorldY(int y) { return orientation == null ? y : y + boundingBox.minY(); }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) return z;
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            case EAST, WEST -> boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos.MutableBlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    /** Places a state (turned with the piece) at local coordinates, if that spot is inside box. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos)) return;
        level.setBlock(pos, orient(state), Block.UPDATE_CLIENTS);
    }

    /** Fills a local box: its shell with edge, its inside with inner (only over non-air blocks if asked). */
    protected void generateBox(WorldGenLevel level, BoundingBox box, int x0, int y0, int z0, int x1, int y1, int z1,
                               BlockState edge, BlockState inner, boolean existingOnly) {
        for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            if (existingOnly && level.getBlockState(getWorldPos(x, y, z)).isAir()) continue;
            boolean shell = y == y0 || y == y1 || x == x0 || x == x1 || z == z0 || z == z1;
            placeBlock(level, shell ? edge : inner, x, y, z, box);
        }
    }

    /** Places the state at the local spot and down from it until it meets something that is not air or fluid. */
    protected void fillColumnDown(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos.MutableBlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos)) return;
        while (pos.getY() > level.getMinBuildHeight() + 1) {
            BlockState at = level.getBlockState(pos);
            if (!at.isAir() && at.getFluidState().isEmpty()) break;
            level.setBlock(pos, orient(state), Block.UPDATE_CLIENTS);
            pos.move(Direction.DOWN);
        }
    }

    /** Places a chest with the loot table at the local spot (inside box, where none stands yet). */
    protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random, int x, int y, int z,
                                  ResourceKey<LootTable> lootTable) {
        BlockPos pos = getWorldPos(x, y, z).immutable();
        if (!box.isInside(pos) || level.getBlockState(pos).is(Blocks.CHEST)) return false;
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) chest.setLootTable(lootTable, random.nextLong());
        return true;
    }

    /** The state with its horizontal directions and axes turned the way local coordinates are. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockState orient(BlockState state) {
        if (orientation == null || orientation == Direction.SOUTH) return state;
        BlockState out = state;
        for (Property<?> p : state.getValues().keySet()) {
            if (p instanceof DirectionProperty dp) {
                Direction turned = turn(out.getValue(dp));
                if (dp.getPossibleValues().contains(turned)) out = out.setValue(dp, turned);
            } else if (p == BlockStateProperties.AXIS || p == BlockStateProperties.HORIZONTAL_AXIS) {
                EnumProperty<Direction.Axis> ap = (EnumProperty<Direction.Axis>) p;
                Direction.Axis a = out.getValue(ap);
                boolean swap = orientation.getAxis() == Direction.Axis.X && a != Direction.Axis.Y;
                if (swap) out = out.setValue(ap, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            }
        }
        return out;
    }

    /** A local direction in world terms: the same linear map as getWorldX/getWorldZ. */
    private Direction turn(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        int dx = d.getStepX(), dz = d.getStepZ();
        int wx, wz;
        switch (orientation) {
            case NORTH -> { wx = dx; wz = -dz; }
            case EAST -> { wx = dz; wz = dx; }
            case WEST -> { wx = -dz; wz = dx; }
            default -> { wx = dx; wz = dz; }
        }
        for (Direction h : Direction.Plane.HORIZONTAL) if (h.getStepX() == wx && h.getStepZ() == wz) return h;
        return d;
    }
}
