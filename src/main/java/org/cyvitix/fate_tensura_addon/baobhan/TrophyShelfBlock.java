package org.cyvitix.fate_tensura_addon.baobhan;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.item.baobhan.FeetTrophyItem;
import org.jetbrains.annotations.Nullable;

/**
 * A wall shelf for feet trophies, facing out of the wall it stands against.
 *
 * <ul>
 *   <li>right-click with a trophy → set it on the shelf</li>
 *   <li>right-click with anything else → take the trophy back</li>
 * </ul>
 * Trophies on shelves inside a Baobhan workshop feed its luck ({@link BaobhanWorkshop#countTrophies}).
 */
public class TrophyShelfBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<TrophyShelfBlock> CODEC = simpleCodec(TrophyShelfBlock::new);

    /**
     * Half a block deep against the wall behind it, the side opposite FACING. A SOUTH shelf
     * fills z 0 to 8, which is where the renderer sets its trophy.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        SHAPES.put(Direction.SOUTH, box(0, 0, 0, 16, 16, 8));
        SHAPES.put(Direction.NORTH, box(0, 0, 8, 16, 16, 16));
        SHAPES.put(Direction.EAST, box(0, 0, 0, 8, 16, 16));
        SHAPES.put(Direction.WEST, box(8, 0, 0, 16, 16, 16));
    }

    public TrophyShelfBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Clicking a wall hangs the shelf on it, facing out. Floor and ceiling clicks face the
        // placer.
        return defaultBlockState().setValue(FACING, face.getAxis().isHorizontal() ? face
                : context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrophyShelfBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only trophies that name a victim go on the shelf; anything else falls through to
        // useWithoutItem.
        if (FeetTrophyItem.key(stack) == null || !(level.getBlockEntity(pos) instanceof TrophyShelfBlockEntity shelf)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A full shelf lets the click through as well.
        if (shelf.free() < 0) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide()) {
            // put stores its own copy, so it must run before shrink.
            shelf.put(stack);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1.0F, 0.8F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // A bare shelf lets the click pass.
        if (!(level.getBlockEntity(pos) instanceof TrophyShelfBlockEntity shelf)
                || shelf.items().stream().allMatch(ItemStack::isEmpty)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            ItemStack trophy = shelf.take();
            // A full inventory drops the trophy at the player instead.
            if (!player.addItem(trophy)) player.drop(trophy, false);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1.0F, 0.8F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A facing change keeps the trophies; only losing the block drops them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof TrophyShelfBlockEntity shelf) {
            for (ItemStack stack : shelf.items()) {
                if (!stack.isEmpty()) Block.popResource(level, pos, stack.copy());
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
