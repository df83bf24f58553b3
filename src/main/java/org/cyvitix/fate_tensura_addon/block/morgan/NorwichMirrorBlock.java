/*
 * Placeable mirror whose registration, ownership and effect live in the server-wide Norwich data
 * rather than in the block. Placing it asks Norwich to register the spot and undoes the placement
 * if refused. Replacing it with another block unregisters it through onRemove. Using it checks the
 * clicker against the recorded owner before either picking it up or passing the mirror to
 * Norwich.use. The block entity carries no data, so the block state holds only the facing and the
 * AWAKE flag.
 */
package org.cyvitix.fate_tensura_addon.block.morgan;

import com.mojang.serialization.MapCodec;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.morgan.Norwich;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;
import org.jetbrains.annotations.Nullable;

/**
 * The Norwich mirror. Placement is registered with the Norwich data; only
 * its owner may use it or pick it back up.
 */
public class NorwichMirrorBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Starts false both in the default state and at placement.
     */
    public static final BooleanProperty AWAKE = BooleanProperty.create("awake");
    /**
     * Rebuilds the block from its properties alone and is what codec() returns.
     */
    public static final MapCodec<NorwichMirrorBlock> CODEC = simpleCodec(NorwichMirrorBlock::new);
    /**
     * Full width and 14 of 16 pixels tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 14, 16);

    public NorwichMirrorBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(AWAKE, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, AWAKE);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the placer, so placing while looking north yields a mirror facing
        // south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NorwichMirrorBlockEntity(pos, state);
    }

    /** Registers the mirror for the placer; if refused, removes it and hands the item back. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // On the client side, or when there is no placing entity, nothing happens here.
        if (!(level instanceof ServerLevel sl) || placer == null) return;
        if (Norwich.get(sl.getServer()).place(placer, sl, pos, state.getValue(FACING))) return;
        // Replacing the block with air runs onRemove, so removed is also sent to Norwich for this
        // position.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (placer instanceof Player p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.norwich.already")
                    .withStyle(ChatFormatting.RED), true);
            // Creative players are not refunded, since creative placement does not use up the
            // item.
            if (!p.getAbilities().instabuild)
                p.getInventory().placeItemBackInInventory(
                        new ItemStack(MorganItems.NORWICH.get()));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change to the same block, such as a new FACING or AWAKE value, keeps the registration,
        // and only a different block clears it.
        if (!newState.is(this) && level instanceof ServerLevel sl) {
            Norwich.get(sl.getServer()).removed(level.dimension(), pos);
        }
        // The base handler runs in every case, which also drops the block entity when the block
        // changes.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client reports SUCCESS so the hand swings, and all checks happen on the server.
        if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        Norwich data = Norwich.get(sl.getServer());
        Norwich.Mirror m = data.at(level.dimension(), pos);
        // Both a registered mirror and a matching owner are required, and ownership comes from
        // ownerAt, not from the Mirror record.
        if (m == null || !player.getUUID().equals(data.ownerAt(level.dimension(), pos))) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.norwich.not_yours")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            return InteractionResult.CONSUME;
        }
        if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty()) {
            // Owner sneaking with an empty hand picks the mirror back up.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            // Unlike the refused placement, this refund is given even in creative mode.
            player.getInventory().placeItemBackInInventory(
                    new ItemStack(MorganItems.NORWICH.get()));
            return InteractionResult.CONSUME;
        }
        // Any other use by the owner is delegated to Norwich together with the server player.
        data.use(sp, m);
        return InteractionResult.CONSUME;
    }
}
