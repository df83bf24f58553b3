/*
 * Forces the casting time reported by Tensura's Magic to zero for any caster under the Evil God of
 * the Flower effect. The hook runs after the normal computation, so every other caster keeps the
 * value the base method produced.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Casting time drops to 0 while the caster has the Evil God of the Flower effect.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.magic.Magic", remap = false)
public abstract class MixinMagicEvilGodCast {

    @Inject(
            method = "getCastingTime(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;)I",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private void fate$instantForTheGod(ManasSkillInstance skill, LivingEntity caster,
                                       CallbackInfoReturnable<Integer> cir) {
        // The null check leaves the computed time in place when no caster is given; otherwise a
        // value such as 40 ticks is replaced by 0.
        if (caster != null && caster.hasEffect(AllEffects.EVIL_GOD_OF_THE_FLOWER)) {
            cir.setReturnValue(0);
        }
    }
}
