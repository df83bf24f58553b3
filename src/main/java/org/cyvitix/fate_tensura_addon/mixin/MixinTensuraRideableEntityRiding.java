/*
 * Opens Tensura rideable mounts to players whose Riding skill is active by hooking
 * canAddPassenger, isRideable, getControllingPassenger and doPlayerRide. The owner checks in these
 * methods accept such a player in place of the owner. A skilled first passenger is handed control
 * directly. isRideable is decided early for skilled players and vetoed at return for others who
 * fail RidingSkill's restriction. Ownership and skill state are read fresh on every call, and the
 * mixin keeps no state of its own.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.manasmods.tensura.entity.template.TensuraRideableEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With the Riding skill active, a player may mount and control mounts they
 * don't own, as long as the skill's riding restriction is cleared. Without
 * the skill, only the owner is accepted as a passenger.
 */
@Mixin(TensuraRideableEntity.class)
public abstract class MixinTensuraRideableEntityRiding {


    /**
     * Only living passengers are screened. Non-living entities keep the original canAddPassenger
     * result.
     */
    @Inject(method = "canAddPassenger", at = @At("HEAD"), cancellable = true)
    private void fate$restrictAddPassenger(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        TensuraRideableEntity self = (TensuraRideableEntity)(Object)this;
        if (entity instanceof LivingEntity rider && !fate$authorized(self, rider)) {cir.setReturnValue(false);}
    }

    /**
     * The owner check in getControllingPassenger also passes for a player
     * with the Riding skill active.
     */
    @WrapOperation(method = "getControllingPassenger", require = 1, at = @At(
            value = "INVOKE", target = "Lio/github/manasmods/tensura/entity/template/TensuraRideableEntity;isOwnedBy(Lnet/minecraft/world/entity/LivingEntity;)Z"))
    private boolean fate$authorizedInGetControllingPassenger(TensuraRideableEntity mount, LivingEntity rider,
                                                             Operation<Boolean> original) {
        // The original isOwnedBy is evaluated first, so RidingSkill is only consulted for riders
        // who do not own the mount.
        return original.call(mount, rider) || fate$riding(rider);
    }

    /**
     * The owner check in doPlayerRide also passes for a player with the
     * Riding skill active.
     */
    @WrapOperation(method = "doPlayerRide", require = 1, at = @At(
            value = "INVOKE", target = "Lio/github/manasmods/tensura/entity/template/TensuraRideableEntity;isOwnedBy(Lnet/minecraft/world/entity/LivingEntity;)Z"))
    private boolean fate$authorizedInDoPlayerRide(TensuraRideableEntity mount, LivingEntity rider,
                                                  Operation<Boolean> original) {
        return original.call(mount, rider) || fate$riding(rider);
    }

    private boolean fate$authorized(TensuraRideableEntity mount, LivingEntity rider) {
        return mount.isOwnedBy(rider) || fate$riding(rider);
    }

    /**
     * Only players can pass this check. Any other living rider yields false.
     */
    private static boolean fate$riding(LivingEntity rider) {
        return rider instanceof Player player && RidingSkill.isRidingActive(player);
    }

    @Inject(method = "isRideable", at = @At("HEAD"), cancellable = true)
    private void fate$ridingSkillRideable(Player rider, CallbackInfoReturnable<Boolean> cir) {
        TensuraRideableEntity self = (TensuraRideableEntity)(Object)this;
        // Baby mounts, players using secondary use (sneaking) and players without an active Riding
        // skill fall through to the original isRideable.
        if (self.isBaby() || rider.isSecondaryUseActive() || !RidingSkill.isRidingActive(rider)) {return;}
        // With the skill active but the restriction not cleared, the mount is refused outright and
        // the original method never runs.
        if (!RidingSkill.isRidingRestrictionCleared(self, rider)) {
            cir.setReturnValue(false);
            return;
        }
        // Otherwise rideability equals whether the mount would accept this rider as a passenger.
        // Through the canAddPassenger hook above, a skilled player passes unless the mount's own
        // logic refuses.
        cir.setReturnValue(fate$invokeCanAddPassenger(rider));
    }

    /**
     * Calls the mount's own canAddPassenger.
     */
    @Invoker("canAddPassenger")
    protected abstract boolean fate$invokeCanAddPassenger(Entity passenger);

    /**
     * Players decided at HEAD return early and never reach this hook. For every other rider, a
     * true result is turned false when RidingSkill's restriction is not cleared, even for the
     * owner.
     */
    @Inject(method = "isRideable", at = @At("RETURN"), cancellable = true)
    private void fate$restrictRiding(Player rider, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) {return;}
        TensuraRideableEntity self = (TensuraRideableEntity)(Object)this;
        if (!RidingSkill.isRidingRestrictionCleared(self, rider)) {cir.setReturnValue(false);}
    }

    /**
     * Takes priority over the wrapped owner check. A player first passenger with Riding active is
     * returned before the original method runs, no matter who owns the mount.
     */
    @Inject(method = "getControllingPassenger", at = @At("HEAD"), cancellable = true)
    private void fate$ridingSkillControl(CallbackInfoReturnable<LivingEntity> cir) {
        TensuraRideableEntity self = (TensuraRideableEntity)(Object)this;

        if (self.getFirstPassenger() instanceof Player player) {
            // If the first passenger is not a skilled player, nothing is set and the original
            // method runs with its wrapped owner check.
            if(RidingSkill.isRidingActive(player))
                cir.setReturnValue(player);
        }
    }
}
