/*
 * Multi-part throne that only its registered owner may sit on. Only the LOWER part gets a
 * MorganThroneBlockEntity and is drawn, animated, through it, while the other parts are invisible.
 * On use, the server maps the clicked part down to the seat block and looks that seat up in
 * MorganThrones. It then either refuses with an action-bar message or seats the player through
 * SeatEntity.
 */
package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.cyvitix.fate_tensura_addon.block.tohsaka.ThroneBlock;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.SeatEntity;
import org.cyvitix.fate_tensura_addon.morgan.MorganThrones;
import org.jetbrains.annotations.Nullable;

/**
 * Morgan's throne. Only the lower part carries the animated block entity;
 * the other parts render nothing. Only the registered owner may sit on it.
 */
public class MorganThroneBlock extends ThroneBlock implements EntityBlock {

    public MorganThroneBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(PART) == Part.LOWER
                ? new MorganThroneBlockEntity(pos, state) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return state.getValue(PART) == Part.LOWER
                ? RenderShape.ENTITYBLOCK_ANIMATED : RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Moves down by the part's ordinal, so the lookup assumes ordinals count blocks above the
        // seat: a part of ordinal 2 clicked at y 66 resolves to y 64.
        BlockPos seat = pos.below(state.getValue(PART).ordinal());
        MorganThrones.Throne throne = MorganThrones.get(((ServerLevel) level).getServer())
                .atSeat(level.dimension(), seat);
        // An unregistered seat is refused in the same way as someone else's.
        if (throne == null || !throne.owner.equals(player.getUUID())) {
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.morgan.throne.not_yours")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            return InteractionResult.CONSUME;
        }
        // Riders and sneaking players get PASS, which leaves the interaction to other handlers
        // instead of seating them.
        if (player.isPassenger() || player.isShiftKeyDown()) return InteractionResult.PASS;
        SeatEntity.sit(level, seat, state.getValue(FACING), player, 0.95);
        return InteractionResult.CONSUME;
    }
}
