/*
 * Lets living entities that Grimalkin reports as treading stand on powder snow, by forcing the
 * vanilla walk-on check to true.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.PowderSnowBlock;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.GrimalkinSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PowderSnowBlock.class)
public abstract class MixinPowderSnowGrimalkin {

    /** Grimalkin users can walk on powder snow without sinking. */
    @Inject(method = "canEntityWalkOnPowderSnow", at = @At("HEAD"), cancellable = true)
    private static void fate$light(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Entities that fail either test are left to the original check, which still runs because
        // the callback is not cancelled.
        if (entity instanceof LivingEntity living && GrimalkinSkill.treads(living))
            cir.setReturnValue(true);
    }
}
