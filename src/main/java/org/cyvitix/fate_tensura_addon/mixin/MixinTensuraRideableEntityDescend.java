/*
 * Adds a descent step to the ticking of a ridden mount. Right after the extra riding movement is
 * applied, a mount that is both an ITensuraMount and a FlyingAnimal calls its descending routine
 * with its player rider.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.entity.template.subclass.ITensuraMount;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A flying mount in the air descends while its rider holds SHIFT.
 */
@Mixin(targets = "io.github.manasmods.tensura.entity.template.TensuraRideableEntity", remap = false)
public abstract class MixinTensuraRideableEntityDescend {

    /**
     * With Shift.AFTER the hook runs after applyExtraRidingMovement returns, so the descent is
     * applied on top of that tick's normal riding movement.
     */
    @Inject(method = "tickRidden", remap = false, at = @At(
            value = "INVOKE",
            target = "Lio/github/manasmods/tensura/entity/template/TensuraRideableEntity;applyExtraRidingMovement(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/Vec3;)V",
            shift = At.Shift.AFTER, remap = false))
    private void fate$shiftDescends(Player player, Vec3 input, CallbackInfo ci) {
        // Casting through Object lets the mixin refer to the target instance as an Entity.
        Entity self = (Entity) (Object) this;
        // Rideable entities that are not flying-capable mounts are left untouched.
        if (!(self instanceof ITensuraMount mount) || !(self instanceof FlyingAnimal flying)) {return;}
        if (flying.isFlying() && !self.onGround() && player.isShiftKeyDown()) {
            mount.descending(self, player);
        }
    }

}
