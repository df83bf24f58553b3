/*
 * Implements the core block of a 3 by 4 by 3 locomotive depot, which creates and removes its 35
 * part blocks. It keeps steam locomotive items in its block entity, which it ticks on the server
 * only. On placement it fills the volume from parts() and records the placer as owner. When it is
 * removed it drops the stored locomotives and clears the parts that remain. Using it with a
 * locomotive item stores one, using it empty-handed takes one back, and sneaking shows a status
 * report. Each of these passes through owns(), which claims an unowned depot for the first player
 * to use it.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.Blocks;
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

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.RailNetwork;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Core block of the locomotive depot, holding the {@link LocomotiveDepotBlockEntity}.
 *
 * <p>The structure is 3 wide, 4 deep and 3 high; the core sits at the front bottom
 * center, the rest are {@link LocomotiveDepotPartBlock} blocks.</p>
 */
public class LocomotiveDepotBlock extends BaseEntityBlock {
    public static final MapCodec<LocomotiveDepotBlock> CODEC = simpleCodec(LocomotiveDepotBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public static final int WIDTH = 3;
    public static final int DEPTH = 4;
    public static final int HEIGHT = 3;

    public LocomotiveDepotBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placing player: a player looking north gives FACING south, so the
        // structure extends north, away from the player, by parts().
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LocomotiveDepotBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so serverTick only ever runs with a server level and the dispatch
        // state exists only on the server.
        return level.isClientSide ? null : createTickerHelper(type, AllBlocks.LOCOMOTIVE_DEPOT_BLOCK_ENTITY.get(),
                (tickLevel, tickPos, tickState, tickEntity) -> LocomotiveDepotBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }

    /** The 35 positions of the structure besides the core, given the core and the facing. */
    public static List<BlockPos> parts(BlockPos core, Direction facing) {
        // Depth runs away from the front and width runs along the clockwise side. For example,
        // with FACING north and the core at (0,64,0), d=3, w=-1, h=2 gives (-1,66,3). There are
        // 4×3×3=36 cells; skipping the core leaves 35.
        Direction back = facing.getOpposite();
        Direction side = facing.getClockWise();
        List<BlockPos> out = new ArrayList<>();
        for (int d = 0; d < DEPTH; d++) {
            for (int w = -1; w <= 1; w++) {
                for (int h = 0; h < HEIGHT; h++) {
                    if (d == 0 && w == 0 && h == 0) continue;
                    out.add(core.relative(back, d).relative(side, w).above(h));
                }
            }
        }
        return out;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Parts are placed only on the server; the client receives them through the UPDATE_ALL
        // block updates.
        if (level.isClientSide) return;

        // fills the rest of the structure with part blocks.
        BlockState part = Fate_tensura_addon.LOCOMOTIVE_DEPOT_PART.get().defaultBlockState();
        for (BlockPos p : parts(pos, state.getValue(FACING))) {
            // Whatever is at each position is overwritten. LocomotiveDepotItem.place checks
            // beforehand that the volume can be replaced.
            level.setBlock(p, part, net.minecraft.world.level.block.Block.UPDATE_ALL);
        }
        // The owner is only set when a living entity placed the block. Otherwise it stays null
        // until owns() claims it on first use.
        if (placer != null && level.getBlockEntity(pos) instanceof LocomotiveDepotBlockEntity depot) {
            depot.setOwner(placer.getUUID());
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change to another state of this same block, such as FACING, does not count as removal
        // and keeps the stored locomotives and parts.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            // drops the stored locomotives as items.
            if (level.getBlockEntity(pos) instanceof LocomotiveDepotBlockEntity depot) {
                // Only the stored count is dropped. Locomotives that are out have no item here and
                // are not returned.
                for (int i = 0; i < depot.stored(); i++) {
                    Block.popResource(level, pos, new ItemStack(Fate_tensura_addon.STEAM_LOCOMOTIVE.get()));
                }
            }
            for (BlockPos p : parts(pos, state.getValue(FACING))) {
                // Only cells that are still depot parts are cleared, so a block that has replaced
                // a part is left alone.
                if (server.getBlockState(p).is(Fate_tensura_addon.LOCOMOTIVE_DEPOT_PART.get())) {
                    server.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // Runs after the block entity has been read above, because the superclass removes the
        // block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Fate_tensura_addon.STEAM_LOCOMOTIVE.get())) {
            // Any other item falls through to useWithoutItem.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The owns() call may make this player the owner as a side effect, and it sends a
        // rejection message to anyone else.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof LocomotiveDepotBlockEntity depot && owns(depot, player)) {
            // Fails when stored plus out already equals CAPACITY (4), for example 2 stored and 2
            // out.
            if (depot.addLocomotive()) {
                // Creative players keep the item, so they can add locomotives without using any
                // up.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.8f, 0.7f);
                // The message shows the whole fleet against the capacity, for example 3 of 4 with
                // 1 stored and 2 out.
                player.displayClientMessage(Component.translatable("fate_tensura_addon.depot.stored", depot.fleet(), LocomotiveDepotBlockEntity.CAPACITY)
                        .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            } else {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.depot.full")
                        .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            }
        }
        // Reports success on both sides even when the player is not the owner or the depot is
        // full, so the item's own use never runs.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers at once; all state changes and messages come from the server branch.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof LocomotiveDepotBlockEntity depot && owns(depot, player)) {
            if (player.isSecondaryUseActive()) {
                status(player, depot);
            } else if (depot.removeLocomotive()) {
                // hands one stored locomotive back to the player.
                ItemStack loco = new ItemStack(Fate_tensura_addon.STEAM_LOCOMOTIVE.get());
                // If the inventory cannot take the item, it is dropped at the player instead.
                if (!player.getInventory().add(loco)) player.drop(loco, false);
                level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.8f, 0.7f);
            } else {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.depot.empty")
                        .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            }
        }
        return InteractionResult.CONSUME;
    }

    private static void status(Player player, LocomotiveDepotBlockEntity depot) {
        var engine = depot.engine();
        // The network size includes the depot's own position whenever the network is not empty.
        // The network is empty while the fleet is 0 or the exit is not a rail.
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.depot.status",
                        depot.stored(), depot.outCount(), LocomotiveDepotBlockEntity.CAPACITY, depot.network().size(), depot.waiting())
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        if (engine == null) {
            player.sendSystemMessage(Component.translatable("fate_tensura_addon.depot.no_engine")
                    .withStyle(net.minecraft.ChatFormatting.RED));
        } else {
            var e = engine.getBlockPos();
            player.sendSystemMessage(Component.translatable("fate_tensura_addon.depot.engine", e.getX(), e.getY(), e.getZ())
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        // This repeats the rail check from sendOut, so the player sees why no locomotive leaves.
        if (player.level() instanceof ServerLevel server && !RailNetwork.isRail(server, depot.exitRail())) {
            player.sendSystemMessage(Component.translatable("fate_tensura_addon.depot.no_rail")
                    .withStyle(net.minecraft.ChatFormatting.RED));
        }
    }

    /** The first user becomes the owner if none is set; anyone else is rejected with a message. */
    private static boolean owns(LocomotiveDepotBlockEntity depot, Player player) {
        // Claiming happens here, so any interaction, including a status check, makes an unowned
        // depot belong to the user.
        if (depot.getOwner() == null) {
            depot.setOwner(player.getUUID());
        }
        if (depot.getOwner().equals(player.getUUID())) {
            return true;
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.depot.not_yours")
                .withStyle(net.minecraft.ChatFormatting.GRAY), true);
        return false;
    }
}
