package org.cyvitix.fate_tensura_addon.magus.workshop;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * A two-leaf gate three blocks wide and {@link #height()} blocks high, built from one block per
 * cell. The bottom middle cell is the master: it alone holds the {@link CastleGateBlockEntity}
 * whose renderer draws both leaves, so every cell renders nothing itself.
 *
 * <p>COLUMN runs 0 to 2 across the gate and ROW up from the sill; every cell carries the same
 * FACING and OPEN. Opening or closing any cell swings the whole gate, and breaking any cell takes
 * the rest of it down without further drops. A closed cell blocks like a thin wall through the
 * block's middle; an open one lets everything through.
 */
public class CastleGateBlock extends BaseEntityBlock {

    /** The leaf texture is 64 pixels tall, four blocks' worth. */
    public static final int MAX_HEIGHT = 4;

    public static final MapCodec<CastleGateBlock> CODEC =
            simpleCodec(properties -> new CastleGateBlock(properties, MAX_HEIGHT, "castle_gate"));

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /** 0 and 2 are the hinge columns, 1 the middle, where the master stands. */
    public static final IntegerProperty COLUMN = IntegerProperty.create("column", 0, 2);
    public static final IntegerProperty ROW = IntegerProperty.create("row", 0, MAX_HEIGHT - 1);

    /**
     * Closed cells: a 4-pixel panel through the block's centre, matching the leaves' thickness,
     * across Z for gates facing north or south and across X otherwise.
     */
    private static final VoxelShape PANEL_NS = Block.box(0, 0, 6, 16, 16, 10);
    private static final VoxelShape PANEL_EW = Block.box(6, 0, 0, 10, 16, 16);

    private final int height;
    private final String texture;

    public CastleGateBlock(BlockBehaviour.Properties properties, int height, String texture) {
        super(properties);
        // ROW cannot describe a taller gate, and the texture would run out above it.
        if (height < 1 || height > MAX_HEIGHT) {
            throw new IllegalArgumentException("Gate height must be 1 to " + MAX_HEIGHT + ", got " + height);
        }
        this.height = height;
        this.texture = texture;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(COLUMN, 1)
                .setValue(ROW, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, COLUMN, ROW);
    }

    /** Gate height in blocks. */
    public int height() {
        return height;
    }

    /** The leaf texture's name under textures/block. */
    public String texture() {
        return texture;
    }

    /** The height of the gate a state belongs to, or 0 for any other block. */
    public static int heightOf(BlockState state) {
        return state.getBlock() instanceof CastleGateBlock gate ? gate.height() : 0;
    }

    /** Whether this cell is the gate's master, the bottom middle one. */
    public static boolean isMaster(BlockState state) {
        return state.getValue(COLUMN) == 1 && state.getValue(ROW) == 0;
    }

    /** The master cell of the gate this cell belongs to. */
    public static BlockPos master(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getClockWise();
        return pos.relative(across, 1 - state.getValue(COLUMN)).below(state.getValue(ROW));
    }

    /** Every cell of a gate, with the column and row each one holds. */
    private static List<Cell> cells(BlockPos master, Direction facing, int height) {
        Direction across = facing.getClockWise();
        List<Cell> cells = new ArrayList<>();
        for (int column = 0; column <= 2; column++) {
            for (int row = 0; row < height; row++) {
                cells.add(new Cell(master.relative(across, column - 1).above(row), column, row));
            }
        }
        return cells;
    }

    private record Cell(BlockPos pos, int column, int row) {
    }

    /** Whether the state at a cell is still the given gate's part for that cell. */
    private static boolean partOf(BlockState there, Block gate, Direction facing, Cell cell) {
        return there.is(gate) && there.getValue(FACING) == facing
                && there.getValue(COLUMN) == cell.column() && there.getValue(ROW) == cell.row();
    }

    /** Opens or closes the whole gate that the cell at pos belongs to. */
    public static void setOpen(Level level, BlockPos pos, BlockState state, boolean open) {
        if (!(state.getBlock() instanceof CastleGateBlock gate)) {
            return;
        }
        Direction facing = state.getValue(FACING);
        BlockPos master = master(pos, state);
        for (Cell cell : cells(master, facing, gate.height())) {
            BlockState there = level.getBlockState(cell.pos());
            // A cell that is no longer part of this gate is left alone.
            if (partOf(there, gate, facing, cell) && there.getValue(OPEN) != open) {
                level.setBlock(cell.pos(), there.setValue(OPEN, open), Block.UPDATE_ALL);
            }
        }
        level.playSound(null, master, open ? SoundEvents.WOODEN_DOOR_OPEN : SoundEvents.WOODEN_DOOR_CLOSE,
                SoundSource.BLOCKS, 1.0F, 0.6F);
    }

    // -- Placement ----------------------------------------------------------

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The gate faces the player who places it; the clicked cell becomes its master.
        Direction facing = context.getHorizontalDirection().getOpposite();
        if (pos.getY() + height - 1 >= level.getMaxBuildHeight()) {
            return null;
        }
        for (Cell cell : cells(pos, facing, height)) {
            // The master's own cell was already checked by the placement itself.
            if (!cell.pos().equals(pos) && !level.getBlockState(cell.pos()).canBeReplaced()) {
                return null;
            }
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The rest of the gate grows from the master that was placed.
        for (Cell cell : cells(pos, state.getValue(FACING), height)) {
            if (!cell.pos().equals(pos)) {
                level.setBlock(cell.pos(), state.setValue(COLUMN, cell.column()).setValue(ROW, cell.row()),
                        Block.UPDATE_ALL);
            }
        }
    }

    // -- Use ----------------------------------------------------------------

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client waits for the state change; the swing is animated from it.
        if (!level.isClientSide()) {
            setOpen(level, pos, state, !state.getValue(OPEN));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    // -- Removal ------------------------------------------------------------

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Opening and closing keep the block, so only a real removal takes the gate down. The
        // other cells go without drops, so a broken gate drops only what its broken cell drops.
        if (!state.is(newState.getBlock()) && !level.isClientSide()) {
            Direction facing = state.getValue(FACING);
            for (Cell cell : cells(master(pos, state), facing, height)) {
                if (!cell.pos().equals(pos) && partOf(level.getBlockState(cell.pos()), this, facing, cell)) {
                    level.setBlock(cell.pos(), Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                }
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    // -- Shape and rendering ------------------------------------------------

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? PANEL_NS : PANEL_EW;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Open leaves stand swung aside, so nothing blocks the passage.
        return state.getValue(OPEN) ? Shapes.empty() : getShape(state, level, pos, context);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The leaves are drawn by the master's block entity renderer alone.
        return RenderShape.INVISIBLE;
    }

    // -- Block entity -------------------------------------------------------

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return isMaster(state) ? new CastleGateBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The swing is only animated; the server just flips OPEN.
        return level.isClientSide
                ? createTickerHelper(type, MagusBlocks.CASTLE_GATE_BE.get(), CastleGateBlockEntity::clientTick)
                : null;
    }
}
