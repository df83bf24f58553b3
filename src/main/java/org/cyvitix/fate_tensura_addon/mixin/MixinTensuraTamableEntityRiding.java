/*
 * Gives RidingSkill.tryGenericRide the first say over a tamable entity's command interaction. At
 * the start of handleCommanding it receives the entity, player and hand, and a non-null result
 * replaces the normal commanding.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TensuraTamableEntity.class)
public abstract class MixinTensuraTamableEntityRiding {

    @Inject(method = "handleCommanding", at = @At("HEAD"), cancellable = true)
    private void fate$tryRide(Player player, InteractionHand hand, ItemStack heldItem,
                              CallbackInfoReturnable<InteractionResult> cir) {
        TensuraTamableEntity self = (TensuraTamableEntity)(Object)this;
        InteractionResult result = RidingSkill.tryGenericRide(self, player, hand);
        // A null result lets handleCommanding continue as usual. The held item is never passed on
        // to the ride attempt.
        if (result != null) cir.setReturnValue(result);
    }
}
