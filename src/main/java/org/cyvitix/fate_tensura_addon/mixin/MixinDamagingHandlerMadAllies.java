/*
 * Wraps the subordinate check that Tensura's damaging handler runs inside its registered lambda.
 * The wrapper either returns false for mad attackers or passes the unchanged arguments to the
 * wrapped call.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.CaligulaMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.barghest.BarghestMadness;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mad attackers don't treat their subordinates as allies; everyone else
 * falls through to the normal subordinate check.
 */
@Mixin(targets = "io.github.manasmods.tensura.handler.DamagingHandler", remap = false)
public abstract class MixinDamagingHandlerMadAllies {

    /**
     * require = 1 makes loading fail if no matching call is found, and allow = 2 accepts at most
     * two matched call sites.
     */
    @WrapOperation(method = "lambda$init$0", at = @At(value = "INVOKE", remap = false,
                                                      target = "Lio/github/manasmods/tensura/util/SubordinateHelper;isSubordinate(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/tensura/storage/ep/IExistence;)Z"),
                   require = 1, allow = 2, remap = false)
    private static boolean fate$madAllies(LivingEntity subordinate, LivingEntity attacker, IExistence existence,
                                          Operation<Boolean> original) {
        // Returning false means the handler does not treat the target as the attacker's
        // subordinate. The Caligula check receives both entities, while the Barghest check
        // receives only the attacker.
        if (CaligulaMadEnhancementSkill.ignoresAlly(attacker, subordinate)) return false;
        if (BarghestMadness.hungers(attacker)) return false;

        return original.call(subordinate, attacker, existence);
    }
}
