package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * An invisible, tiny mount that lets a player sit on a throne. It is placed in the seat block,
 * faces the throne's way and removes itself as soon as nobody sits on it.
 */
public class SeatEntity extends Entity {

    /**
     * Height of the sitting point above the block's floor: the top of the throne's half-block seat
     * box. Other seats pass their own height.
     */
    public static final double DEFAULT_HEIGHT = 0.5;

    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Seats the player in the block at {@code pos}, facing {@code facing}, at the default height. */
    public static void sit(Level level, BlockPos pos, Direction facing, Player player) {
        sit(level, pos, facing, player, DEFAULT_HEIGHT);
    }

    /**
     * Seats the player at {@code height} above the floor of {@code pos}. The seat stays inside
     * that block, so its block position is the seat block.
     */
    public static void sit(Level level, BlockPos pos, Direction facing, Player player, double height) {
        if (level.isClientSide()) return;
        SeatEntity seat = new SeatEntity(AllEntities.SEAT.get(), level);
        float yaw = facing.toYRot();
        seat.moveTo(pos.getX() + 0.5, pos.getY() + height, pos.getZ() + 0.5, yaw, 0.0F);
        level.addFreshEntity(seat);
        // A player already riding something is moved onto the seat.
        if (player.isPassenger()) player.stopRiding();
        player.startRiding(seat, true);
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
    }

    @Override
    public void tick() {
        super.tick();
        // An empty seat has no use; the first tick is skipped so the rider can board.
        if (!this.level().isClientSide() && this.tickCount > 1 && !this.isVehicle()) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
