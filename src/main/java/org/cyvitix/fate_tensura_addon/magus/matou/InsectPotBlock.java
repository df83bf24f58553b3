package org.cyvitix.fate_tensura_addon.magus.matou;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * The core of an insect pot, set in the wall of its pit. FACING points from the wall into the
 * pit, which {@link InsectPotShape} measures for the pot's tier.
 *
 * <p>The player who places it owns it. A bug jar used on it injects the bug (one tier below the
 * pot), rotten flesh feeds it, and anything else opens its menu.
 */
public class InsectPotBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final int tier;
    /** Rebuilds a pot of this block's own tier from its properties. */
    private final MapCodec<InsectPotBlock> codec;

    public InsectPotBlock(int tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        this.codec = simpleCodec(p -> new InsectPotBlock(tier, p));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The pot's tier, 1 to 3: the pit it needs, the bugs it breeds and what each bug is worth. */
    public int tier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placed from the pit side, so the pot faces back toward the player, into the pit.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A pot placed by anything but a player, such as a generated one, keeps no owner.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof InsectPotBlockEntity pot) {
            pot.setOwner(player.getUUID());
        }
    }

    // -- Use ----------------------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        BugKind kind = stack.getItem() instanceof BugJarItem ? BugJarItem.kind(stack) : null;
        // Neither a jar with a bug nor food: the use falls through to opening the menu.
        if (!(level.getBlockEntity(pos) instanceof InsectPotBlockEntity pot) || (kind == null && !pot.isFood(stack))) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }
        if (kind != null) {
            // A bug the pot refuses (wrong tier, another kind, or a full colony) leaves the jar
            // alone and opens the menu instead, where the pot's state shows why.
            if (!pot.insert(kind)) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            // The jar is spent unless the player is in creative mode.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.8F, 0.9F);
            return ItemInteractionResult.CONSUME;
        }
        // addFood takes from the held stack itself, up to the pot's ceiling.
        if (!pot.addFood(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        level.playSound(null, pos, SoundEvents.GENERIC_EAT, SoundSource.BLOCKS, 0.6F, 0.6F);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success; the menu is opened by the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof InsectPotBlockEntity pot && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(pot);
        }
        return InteractionResult.CONSUME;
    }

    // -- Removal ------------------------------------------------------------

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only the food slot drops; the colony itself dies with the pot.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof InsectPotBlockEntity pot) {
            Containers.dropContents(level, pos, pot.input());
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    // -- Block entity -------------------------------------------------------

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InsectPotBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The colony lives on the server; clients see it through the update tag.
        return level.isClientSide ? null
                : createTickerHelper(type, MagusBlocks.INSECT_POT_BE.get(), InsectPotBlockEntity::serverTick);
    }
}
