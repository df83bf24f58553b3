/*
 * Widens Tensura's ally check. Two living entities count as allies when one has the PLANT trait
 * and the other has plant authority according to VanGoghEvents, in either direction. Every other
 * pair is left to the original isAlly.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.event.VanGoghEvents;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.github.manasmods.tensura.util.SubordinateHelper", remap = false)
public abstract class MixinSubordinateHelperPlantAllies {

    @Inject(method = "isAlly(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void fate$plantAllies(LivingEntity caster, LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        // Null entities and client-side calls fall through to the original check unchanged.
        if (caster == null || target == null || caster.level().isClientSide()) return;
        if((FateTraits.has(target, FateTrait.PLANT) && VanGoghEvents.hasPlantAuthority(caster)) ||
                (FateTraits.has(caster, FateTrait.PLANT) && VanGoghEvents.hasPlantAuthority(target))) {
            // Cancelling with true skips the original method. When neither condition holds,
            // nothing is set and isAlly runs normally.
            cir.setReturnValue(true);
        }
    }
}
