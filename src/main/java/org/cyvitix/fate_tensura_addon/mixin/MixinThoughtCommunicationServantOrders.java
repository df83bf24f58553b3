package org.cyvitix.fate_tensura_addon.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Servants may refuse the Thought Communication attack command.
 * A refused target is not set, so the order is heard but nothing is done.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.skill.common.ThoughtCommunicationSkill", remap = false)
public abstract class MixinThoughtCommunicationServantOrders {

    /**
     * Wraps every setTarget call inside attackCommand.
     */
    @WrapOperation(method = "attackCommand", remap = false, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Mob;setTarget(Lnet/minecraft/world/entity/LivingEntity;)V"))
    private static void fate$servantObeys(Mob mob, LivingEntity target, Operation<Void> original) {
        // Non-servant mobs always get the target. A refusing servant keeps whatever target it
        // already had, because setTarget is not called.
        if (mob instanceof ServantEntity servant && !servant.obeysAttackOrder(target)) {
            return;
        }
        original.call(mob, target);
    }
}
