/*
 * Injects at the head of Tensura's static CharmSkill.isMindControlFailed. When
 * RolandEvents.helpless judges the target helpless against the caster, it answers false, so the
 * original check never runs.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.event.RolandEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Charm never fails on a target that {@code RolandEvents.helpless} reports as helpless against the caster.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill", remap = false)
public abstract class MixinCharmSkillRoland {

    @Inject(method = "isMindControlFailed", at = @At("HEAD"), cancellable = true, remap = false)
    private static void fate$helpless(
            LivingEntity caster, LivingEntity target, Level level, boolean message,
            CallbackInfoReturnable<Boolean> cir) {
        // The target goes first and the caster second. If helpless is false, the original result
        // stands.
        if (RolandEvents.helpless(target, caster)) {
            cir.setReturnValue(false);
        }
    }
}
