// Stand-in for Minecraft's AbstractHorse: a rideable, tameable, saddleable animal that can jump.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * isSaddled is fixed to false here, so no player steers or jumps the horse, unlike Minecraft,
 * where a saddle allows both.
 */
public abstract class AbstractHorse extends Animal implements OwnableEntity, PlayerRideableJumping {
    private UUID ownerUUID;
    private boolean tamed;
    private boolean standing;
    protected float playerJumpPendingScale;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.JUMP_STRENGTH, 0.7)
                .add(Attributes.MAX_HEALTH, 53.0)
                .add(Attributes.MOVEMENT_SPEED, 0.225)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 6.0);
    }

    public boolean isTamed() {
        return tamed;
    }

    public boolean isSaddled() {
        return false;
    }

    @Override
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID uuid) {
        this.ownerUUID = uuid;
    }

    public void standIfPossible() {
        this.standing = true;
    }

    /**
     * Empty here; Minecraft can open the horse's inventory for the player.
     */
    public void openCustomInventoryScreen(Player player) {
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    protected void playGallopSound(SoundType sound) {
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return isSaddled() && getFirstPassenger() instanceof Player player ? player : super.getControllingPassenger();
    }

    @Override
    public boolean canJump() {
        return isSaddled();
    }

    @Override
    public void onPlayerJump(int power) {
        if (!isSaddled()) return;
        // Minecraft also treats negative power as 0 and otherwise rears the horse; here power -90
        // gives scale 0.4 - 0.4 = 0.
        this.playerJumpPendingScale = power >= 90 ? 1.0F : 0.4F + 0.4F * power / 90.0F;
    }

    @Override
    public void handleStartJump(int power) {
    }

    @Override
    public void handleStopJump() {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tame", tamed);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.tamed = tag.getBoolean("Tame");
        this.ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
