package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.morgan.WallOfLight;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;
import org.jetbrains.annotations.Nullable;

/**
 * The tower of the Wall of Light, two blocks tall. Placing it inside the placer's built throne
 * raises her wall ({@link WallOfLight#raise}); anywhere else, or with a wall already standing, it
 * is refused and handed back. Losing the lower half brings the wall down. The owner reads the
 * wall's state by using the tower, and takes the tower back by sneaking with an empty hand.
 */
public class WallTowerBlock extends Block {

    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    /** A tapering column: the lower half wider than the upper. */
    private static final VoxelShape LOWER_SHAPE = box(3, 0, 3, 13, 16, 13);
    private static final VoxelShape UPPER_SHAPE = box(4, 0, 4, 12, 16, 12);

    public WallTowerBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER_SHAPE : UPPER_SHAPE;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // The upper half needs a replaceable cell above, still below the build limit.
        if (pos.getY() + 1 >= context.getLevel().getMaxBuildHeight()
                || !context.getLevel().getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
        // Towers placed without a placer, or on the client, raise nothing.
        if (!(level instanceof ServerLevel server) || placer == null) return;
        String refused = WallOfLight.get(server.getServer()).raise(server, placer, pos);
        if (refused == null) return;
        // Refused: the tower comes down again and goes back to a survival placer.
        level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (placer instanceof Player player) {
            player.displayClientMessage(Component.translatable(refused).withStyle(ChatFormatting.RED), true);
            if (!player.getAbilities().instabuild) {
                player.getInventory().placeItemBackInInventory(new ItemStack(MorganItems.WALL_OF_LIGHT.get()));
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        // Each half watches its partner; once the partner is gone this half turns to air, so the
        // tower always goes as a whole.
        if (dir.getAxis() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP)
                && !neighbor.is(this)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The wall is keyed by the lower half, so only its loss brings the wall down.
        if (!newState.is(this) && state.getValue(HALF) == DoubleBlockHalf.LOWER && level instanceof ServerLevel server) {
            WallOfLight.get(server.getServer()).fell(server, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos low = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        WallOfLight walls = WallOfLight.get(server.getServer());
        // Only the owner's own tower answers; anyone else's click passes.
        if (!walls.isTower(player.getUUID(), level.dimension(), low)) return InteractionResult.PASS;
        if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty()) {
            // Removing the lower half fells the wall through onRemove; the upper half follows.
            level.setBlock(low.above(), Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(low, Blocks.AIR.defaultBlockState(), 3);
            player.getInventory().placeItemBackInInventory(new ItemStack(MorganItems.WALL_OF_LIGHT.get()));
            return InteractionResult.CONSUME;
        }
        walls.status(serverPlayer);
        return InteractionResult.CONSUME;
    }
}
