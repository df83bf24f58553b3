/*
 * A throne three blocks tall: a base cell and two cells above it, each with the same facing and
 * its own PART value. Placement first checks that the two upper cells are free. setPlacedBy then
 * calls raise to fill them. updateShape turns a cell into air once the throne cell it leans on is
 * gone, so one missing cell collapses the stack. A player breaking an upper cell also clears the
 * base, and using any cell seats the player at the base through SeatEntity.sit.
 */
package org.cyvitix.fate_tensura_addon.block.tohsaka;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.SeatEntity;

/** 三块方块叠成的王座，玩家坐在底座上。 */
public class ThroneBlock extends HorizontalDirectionalBlock {

    /**
     * Declaration order matters: useWithoutItem uses the ordinal as the distance down to the base
     * (LOWER 0, MIDDLE 1, UPPER 2).
     */
    public enum Part implements StringRepresentable {
        LOWER, MIDDLE, UPPER;

        @Override
        public String getSerializedName() {
            // Gives the blockstate values lower, middle and upper; Locale.ROOT keeps the
            // lowercasing the same in every default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    public static final MapCodec<ThroneBlock> CODEC = simpleCodec(ThroneBlock::new);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /**
     * Keyed by horizontal facing. SEAT, the base plus the back-rest, is the outline of LOWER; BACK
     * alone is the outline of MIDDLE and UPPER.
     */
    private static final Map<Direction, VoxelShape> SEAT = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> BACK = new EnumMap<>(Direction.class);

    static {
        // 朝北：靠背在 +Z 一侧
        VoxelShape baseN = Block.box(1, 0, 1, 15, 8, 15);
        // The back-rest is 3.75 pixels thick, from z 11.75 to 15.5. The other three facings rotate
        // it: SOUTH mirrors it to z 0.5–4.25, WEST puts it at x 11.75–15.5 and EAST at x 0.5–4.25.
        // The base is square and centred, so all four facings share it.
        VoxelShape backN = Block.box(0, 0, 11.75, 16, 16, 15.5);
        put(Direction.NORTH, baseN, backN);
        put(Direction.SOUTH, baseN, Block.box(0, 0, 0.5, 16, 16, 4.25));
        put(Direction.WEST, baseN, Block.box(11.75, 0, 0, 15.5, 16, 16));
        put(Direction.EAST, baseN, Block.box(0.5, 0, 0, 4.25, 16, 16));
    }

    /**
     * Stores the back-rest alone for the upper cells and its union with the base for the lower
     * cell.
     */
    private static void put(Direction facing, VoxelShape seat, VoxelShape back) {
        BACK.put(facing, back);
        SEAT.put(facing, Shapes.or(seat, back));
    }

    public ThroneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, Part.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
        // PART must be registered here, or the setValue(PART, …) calls in this class would throw.
        builder.add(FACING, PART);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // 上方不够高、或任一格被占：不能放
        if (pos.getY() + 2 >= level.getMaxBuildHeight()) return null;
        for (int i = 1; i <= 2; i++) {
            if (!level.getBlockState(pos.above(i)).canBeReplaced(context)) return null;
        }
        // 面朝放置者
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Runs after the base cell is in the world, which lets raise read the block back from it.
        raise(level, pos, state.getValue(FACING));
    }

    /** 在底座上方补上中段和顶段两格 */
    public static void raise(Level level, BlockPos lower, Direction facing) {
        // Reads the block from the level, so the block at lower must have FACING and PART, or
        // setValue throws. Flag 3 updates neighbours and sends the change to clients.
        Block block = level.getBlockState(lower).getBlock();
        level.setBlock(lower.above(), block.defaultBlockState().setValue(FACING, facing).setValue(PART, Part.MIDDLE), 3);
        level.setBlock(lower.above(2), block.defaultBlockState().setValue(FACING, facing).setValue(PART, Part.UPPER), 3);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        Part part = state.getValue(PART);
        // MIDDLE and UPPER need a throne cell below them; LOWER and MIDDLE need one above.
        // Breaking the middle therefore removes the upper cell through its DOWN check, and removes
        // the base through its UP check.
        boolean lowerNeedsBase = part != Part.LOWER;
        boolean upperNeedsBody = part != Part.UPPER;
        if ((direction == Direction.DOWN && lowerNeedsBase) || (direction == Direction.UP && upperNeedsBody)) {
            if (!neighbor.is(this)) return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    /** 任一格被打掉，整座一起掉 */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the base needs no work here, because the cells above collapse through
        // updateShape.
        if (!level.isClientSide && state.getValue(PART) != Part.LOWER) {
            // 从要破坏的这格，折回到底座
            BlockPos lowerPos = pos.below(state.getValue(PART) == Part.MIDDLE ? 1 : 2);
            BlockState lower = level.getBlockState(lowerPos);
            // Acts only when a base of this block really sits there, so a stack that is already
            // partly gone is left alone.
            if (lower.is(this) && lower.getValue(PART) == Part.LOWER) {
                if (!player.isCreative()) {
                    // Drops the base's loot as if mined with the player's main-hand item. It
                    // passes no block entity and is skipped in creative.
                    Block.dropResources(lower, level, lowerPos, null, player, player.getMainHandItem());
                }
                // 35 is the usual 3 plus flag 32, the drop-suppressing update flag.
                level.setBlock(lowerPos, Blocks.AIR.defaultBlockState(), 35);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // 中段和顶段只有靠背
        return (state.getValue(PART) == Part.LOWER ? SEAT : BACK).get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success at once; seating happens only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Players already riding something get PASS, and so do sneaking players, which lets other
        // handling proceed.
        if (player.isPassenger() || player.isShiftKeyDown()) return InteractionResult.PASS;
        // Any cell resolves to the base: clicking UPPER at y 70 seats the player at the base at y
        // 68.
        BlockPos lower = pos.below(state.getValue(PART).ordinal());
        SeatEntity.sit(level, lower, state.getValue(FACING), player);
        return InteractionResult.CONSUME;
    }
}
