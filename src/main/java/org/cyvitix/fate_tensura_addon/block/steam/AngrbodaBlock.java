package org.cyvitix.fate_tensura_addon.block.steam;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Core block of the steam engine Angrboda, holding the {@link AngrbodaBlockEntity}.
 *
 * <p>The engine fills a 5×5 square three blocks high; the core sits at the bottom centre and the
 * other 74 cells are {@link AngrbodaPartBlock} blocks. The square is the same whichever way the
 * placer looks, so the engine has no facing.</p>
 *
 * <ul>
 *   <li>right-click → the engine's vault ({@link AngrbodaStorageMenu})</li>
 *   <li>sneak + right-click → the management panel ({@link AngrbodaStatus})</li>
 *   <li>right-click with a module → fit it</li>
 * </ul>
 * The placer owns the engine; an unowned engine is claimed by the first player to use it.
 */
public class AngrbodaBlock extends BaseEntityBlock {

    public static final MapCodec<AngrbodaBlock> CODEC = simpleCodec(AngrbodaBlock::new);

    /** Cells to either side of the core along x and z. */
    public static final int RADIUS = 2;
    public static final int HEIGHT = 3;

    public AngrbodaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The whole engine is the block entity's GeckoLib model; the parts draw nothing.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AngrbodaBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The engine works only on the server; the client gets no ticker.
        return level.isClientSide ? null : createTickerHelper(type, AllBlocks.ANGRBODA_BLOCK_ENTITY.get(),
                AngrbodaBlockEntity::serverTick);
    }

    /** The 74 positions of the engine besides the core. */
    public static List<BlockPos> parts(BlockPos core) {
        // Example, core at (0,0,0): x and z run -2 to 2 and y 0 to 2, so (2,2,-2) is the top of a
        // corner column, under one of the four chimneys.
        List<BlockPos> out = new ArrayList<>();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int dy = 0; dy < HEIGHT; dy++) {
                    // Skips the core itself, leaving 5·5·3 − 1 = 74 positions.
                    if (dx == 0 && dz == 0 && dy == 0) continue;
                    out.add(core.offset(dx, dy, dz));
                }
            }
        }
        return out;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;
        // Fills the rest of the engine with part blocks. AngrbodaItem has already checked that
        // every one of these positions is replaceable.
        BlockState part = Fate_tensura_addon.ANGRBODA_PART.get().defaultBlockState();
        for (BlockPos p : parts(pos)) {
            level.setBlock(p, part, Block.UPDATE_ALL);
        }
        if (placer != null && level.getBlockEntity(pos) instanceof AngrbodaBlockEntity hub) {
            hub.setOwner(placer.getUUID());
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real removal on the server, not a state change of this same block.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            if (level.getBlockEntity(pos) instanceof AngrbodaBlockEntity hub) {
                // The vault, the trash bin and every fitted module come out as items.
                Containers.dropContents(level, pos, hub.storage());
                Containers.dropContents(level, pos, hub.trashFilter());
                for (AngrbodaBlockEntity.Module module : AngrbodaBlockEntity.Module.values()) {
                    for (int i = 0; i < hub.modules(module); i++) {
                        Block.popResource(level, pos, AngrbodaBlockEntity.itemOf(module));
                    }
                }
            }
            for (BlockPos p : parts(pos)) {
                // Clears only cells that are still engine parts, so anything that has replaced a
                // part stays.
                if (server.getBlockState(p).is(Fate_tensura_addon.ANGRBODA_PART.get())) {
                    server.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // Called last: the block entity is read above before the parent removes it.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        AngrbodaBlockEntity.Module module = AngrbodaBlockEntity.moduleOf(stack);
        // Anything that is not an engine module opens the engine as an empty hand would.
        if (module == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AngrbodaBlockEntity hub && owns(hub, player)) {
            String refused = hub.cannotFit(module);
            if (refused != null) {
                player.displayClientMessage(Component.translatable(refused).withStyle(ChatFormatting.GRAY), true);
            } else {
                hub.fit(module);
                // Creative players keep the module.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.8F, 0.9F);
            }
        }
        // A module is consumed as an interaction on both sides, even when refused, so it never
        // also opens the vault.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof AngrbodaBlockEntity hub && owns(hub, player)
                && player instanceof ServerPlayer serverPlayer) {
            if (player.isSecondaryUseActive()) {
                AngrbodaStatus.open(serverPlayer, hub);
            } else {
                AngrbodaStorageMenu.open(serverPlayer, hub);
            }
        }
        return InteractionResult.CONSUME;
    }

    /** The first user becomes the owner if none is set; anyone else is refused with a message. */
    private static boolean owns(AngrbodaBlockEntity hub, Player player) {
        if (hub.getOwner() == null) {
            hub.setOwner(player.getUUID());
        }
        if (hub.getOwner().equals(player.getUUID())) {
            return true;
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.angrboda.not_yours")
                .withStyle(ChatFormatting.GRAY), true);
        return false;
    }
}
