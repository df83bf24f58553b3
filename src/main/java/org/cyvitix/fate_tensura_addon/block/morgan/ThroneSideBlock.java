package org.cyvitix.fate_tensura_addon.block.morgan;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wing of Morgan's throne, standing beside the seat. FACING is the throne's facing, LEFT marks
 * the wing on the seat's left (the model is mirrored for it) and UPPER the piece above a lower
 * wing. Using a wing is using the throne it flanks.
 */
public class ThroneSideBlock extends HorizontalDirectionalBlock {

    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    public static final BooleanProperty UPPER = BooleanProperty.create("upper");

    public static final MapCodec<ThroneSideBlock> CODEC = simpleCodec(ThroneSideBlock::new);

    /** The lower wing is nearly a full block; the upper one tapers. */
    private static final VoxelShape LOWER_SHAPE = box(1, 0, 1, 15, 14, 15);
    private static final VoxelShape UPPER_SHAPE = box(3, 0, 3, 13, 16, 13);

    public ThroneSideBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(LEFT, false).setValue(UPPER, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LEFT, UPPER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(UPPER) ? UPPER_SHAPE : LOWER_SHAPE;
    }

    /**
     * The throne cell this wing flanks: one step toward the seat, and one down for an upper wing.
     * The seat's right is the facing turned clockwise, so a left wing finds the seat on its right.
     */
    private static BlockPos seat(BlockState state, BlockPos pos) {
        Direction right = state.getValue(FACING).getClockWise();
        BlockPos beside = pos.relative(state.getValue(LEFT) ? right : right.getOpposite());
        return state.getValue(UPPER) ? beside.below() : beside;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        BlockPos seat = seat(state, pos);
        // Only a throne still standing there takes the click; the throne itself checks the owner.
        if (!(level.getBlockState(seat).getBlock() instanceof MorganThroneBlock)) return InteractionResult.PASS;
        return level.getBlockState(seat).useWithoutItem(level, player, hit.withPosition(seat));
    }
}
