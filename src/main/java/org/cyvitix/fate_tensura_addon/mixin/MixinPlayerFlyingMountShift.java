package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the rider mounted on a flying mount while it is airborne; on the ground,
 * shift still dismounts as usual.
 */
@Mixin(Player.class)
public abstract class MixinPlayerFlyingMountShift {

    @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
    private void fate$stayOnFlyingMount(CallbackInfoReturnable<Boolean> cir) {
        Entity vehicle = ((Player) (Object) this).getVehicle();
        // All three must hold: a FlyingAnimal vehicle, in its flying state, and off the ground.
        // With no vehicle the instanceof fails, and the original method decides.
        if (vehicle instanceof FlyingAnimal flying && flying.isFlying() && !vehicle.onGround()) {
            // Returning false at HEAD skips the usual shift-to-dismount check.
            cir.setReturnValue(false);
        }
    }
}
