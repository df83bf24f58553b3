/*
 * Lets possession of a lesser homunculus succeed without the usual checks when the player owns it
 * and is an Einzbern magician. The hook runs before the static canPossess logic. Any other target
 * runs the base method, with its resistance, HP, SHP and EP multipliers.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.magic.HeavensFeel;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * An Einzbern magician can always possess a lesser homunculus they own; every
 * other target goes through the usual possession checks.
 */
@Mixin(targets = "io.github.manasmods.tensura.ability.skill.intrinsic.PossessionSkill", remap = false)
public abstract class MixinPossessionSkillHomunculi {

    /**
     * Injected at the head, so a forced true skips every multiplier-based check the base method
     * would apply.
     */
    @Inject(method = "canPossess", at = @At("HEAD"), cancellable = true, remap = false)
    private static void fate$ownHomunculus(LivingEntity entity, Player player, ManasSkill skill,
                                           double resistanceMultiplier, double hpMultiplier,
                                           double shpMultiplier, double epMultiplier,
                                           boolean usableOnGolem, CallbackInfoReturnable<Boolean> cir) {
        // All three conditions must hold: the homunculus type, ownership by this player, and
        // HeavensFeel's Einzbern check.
        if (entity instanceof LesserHomunculusEntity homunculus
                && homunculus.isOwnedBy(player) && HeavensFeel.isEinzbernMagicien(player)) {
            cir.setReturnValue(true);
        }
    }
}
