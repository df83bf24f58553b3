// Stand-in for Tensura's TensuraRideableEntity: a tamable mob its owner can ride and steer.
package io.github.manasmods.tensura.entity.template;

import io.github.manasmods.tensura.entity.template.subclass.ITensuraMount;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class TensuraRideableEntity extends TensuraTamableEntity implements ITensuraMount {
    protected TensuraRideableEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** Grown, tamed and owned by the rider. */
    public boolean isRideable(Player rider) {
        return isTame() && !isBaby() && isOwnedBy(rider);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty();
    }

    /** The owner in the saddle steers. */
    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Player player && isOwnedBy(player) ? player : null;
    }

    protected void doPlayerRide(Player player) {
        if (!level().isClientSide() && isOwnedBy(player)) {
            player.setYRot(getYRot());
            player.setXRot(getXRot());
            player.startRiding(this);
        }
    }

    /** The owner using the mount with an empty hand gets on. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty() && isRideable(player) && !isVehicle()) {
            doPlayerRide(player);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /** A ridden tick: the rider's input moves the mount. */
    protected void tickRidden(Player player, Vec3 input) {
        setYRot(player.getYRot());
        applyExtraRidingMovement(player, input);
    }

    /** Walks (or flies) where the rider points. */
    protected void applyExtraRidingMovement(Player player, Vec3 input) {
        Vec3 look = player.getLookAngle();
        double speed = getSpeed() * input.z;
        setDeltaMovement(getDeltaMovement().add(look.x * speed, 0, look.z * speed));
    }
}
