/*
 * Appends to Mob.getControllingPassenger. If the stock method finds no controller, the first
 * passenger is a player, and RidingSkill reports a generic mount active for this mob and that
 * player, then the player is returned as the controller.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a player with an active generic mount control any mob they ride first.
 */
@Mixin(Mob.class)
public abstract class MixinEntityGenericRiding {

    @Inject(method = "getControllingPassenger", at = @At("RETURN"), cancellable = true)
    private void fate$genericControllingPassenger(CallbackInfoReturnable<LivingEntity> cir) {
        // An existing controlling passenger is kept.
        if (cir.getReturnValue() != null) return;
        Mob self = (Mob) (Object) this;
        // Only the first passenger is checked, so a player seated in a later seat never gains
        // control this way.
        if (self.getFirstPassenger() instanceof Player player
                && RidingSkill.isGenericMountActive(self, player)) {
            cir.setReturnValue(player);
        }
    }
}
