package org.cyvitix.fate_tensura_addon.block.steam;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * A working station: the post where Helter Skelters mine, fell trees, farm or stand guard, one
 * {@link Job} per block. Its {@link WorkingStationBlockEntity} keeps the roster, the fuel and the
 * progress; the chests beside it hold the work.
 *
 * <ul>
 *   <li>right-click → the station screen ({@link WorkingStationMenu})</li>
 *   <li>right-click with charcoal, coal or a coal block → feed it as fuel</li>
 * </ul>
 * The placer owns the station; a station without an owner can be used by anyone.
 */
public class WorkingStationBlock extends BaseEntityBlock {

    /**
     * The station's trade. The ordinal is what the screen receives as "Job", so the order must
     * stay in step with the screen's station names.
     */
    public enum Job {
        MINING, LUMBER, FARMING, GUARD;

        /** Whether a worker wielding this tool can do the job: drill, chainsaw, tractor. */
        public boolean accepts(HelterSkelterEntity.Tool tool) {
            // A guard post takes no workers at all, whatever they hold.
            return switch (this) {
                case MINING -> tool == HelterSkelterEntity.Tool.DRILL;
                case LUMBER -> tool == HelterSkelterEntity.Tool.CHAINSAW;
                case FARMING -> tool == HelterSkelterEntity.Tool.TRACTOR;
                case GUARD -> false;
            };
        }

        /** Whether a Helter Skelter with this tool may hold this role here. */
        public boolean canPost(HelterSkelterEntity.Tool tool, HelterSkelterEntity.Role role) {
            // Workers need the job's tool and guards a weapon; every job takes guards.
            return switch (role) {
                case WORK -> accepts(tool);
                case GUARD -> tool.isWeapon();
                default -> false;
            };
        }

        /** Work burns fuel; standing guard does not. */
        public boolean needsFuel() {
            return this != GUARD;
        }
    }

    /**
     * The codec always builds a mining station; the other jobs come only from the constructor.
     */
    public static final MapCodec<WorkingStationBlock> CODEC =
            simpleCodec(properties -> new WorkingStationBlock(Job.MINING, properties));

    private final Job job;

    public WorkingStationBlock(Job job, BlockBehaviour.Properties properties) {
        super(properties);
        this.job = job;
    }

    public Job job() {
        return job;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkingStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Upkeep runs only on the server.
        return level.isClientSide ? null : createTickerHelper(type, AllBlocks.WORKING_STATION_BLOCK_ENTITY.get(),
                WorkingStationBlockEntity::serverTick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && placer != null && level.getBlockEntity(pos) instanceof WorkingStationBlockEntity station) {
            station.setOwner(placer.getUUID());
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The staff is dismissed before the block entity goes, so no one stays posted to a
        // station that is gone.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof WorkingStationBlockEntity station) {
            station.releaseAll(server);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only fuel is fed by hand, and only to a station that burns it; other items open the
        // screen as an empty hand would.
        if (!job.needsFuel() || !WorkingStationBlockEntity.isFuel(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof WorkingStationBlockEntity station
                && mayUse(station, player)) {
            // feed takes only whole items that fit under the cap, so a full station takes none.
            int taken = station.feed(stack);
            if (taken > 0) {
                if (!player.getAbilities().instabuild) stack.shrink(taken);
                level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.5F, 1.4F);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof WorkingStationBlockEntity station && mayUse(station, player)
                && player instanceof ServerPlayer serverPlayer) {
            WorkingStationMenu.open(serverPlayer, station);
        }
        return InteractionResult.CONSUME;
    }

    /** The owner, or anyone at a station with no owner; others are refused with a message. */
    private static boolean mayUse(WorkingStationBlockEntity station, Player player) {
        if (station.getOwner() == null || station.getOwner().equals(player.getUUID())) return true;
        player.displayClientMessage(Component.translatable("fate_tensura_addon.working_station.not_yours")
                .withStyle(ChatFormatting.GRAY), true);
        return false;
    }
}
