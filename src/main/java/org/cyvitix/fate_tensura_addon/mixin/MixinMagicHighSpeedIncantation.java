/*
 * Shortens Tensura magic casting times after the base time is computed. A charged Quick Spinning
 * makes the cast instant; otherwise a High Speed Incantation factor and held-item multipliers are
 * applied.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.QuickSpinningSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.HighSpeedIncantationSkill;
import org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem;
import org.cyvitix.fate_tensura_addon.item.azrael.BookOfDeathItem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.github.manasmods.tensura.ability.magic.Magic", remap = false)
public abstract class MixinMagicHighSpeedIncantation {

    @Inject(method = "getCastingTime(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;IZ)I",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void fate$highSpeed(ManasSkillInstance instance, LivingEntity entity, int time, boolean unused,
            CallbackInfoReturnable<Integer> cir) {
        int ticks = cir.getReturnValueI();
        // Casts already at one tick or less are left alone, as are calls with no entity or no
        // instance.
        if (ticks <= 1 || entity == null || instance == null) return;

        // A charged Quick Spinning makes the cast instant
        if (QuickSpinningSkill.charged(entity)) {
            // This injector only checks the charge and does not consume it.
            cir.setReturnValue(1);
            return;
        }

        double f = HighSpeedIncantationSkill.factor(entity, instance.isMastered(entity),
                TensuraMagicTiers.getTier(instance.getSkill().getRegistryName()));

        // Item multipliers stack on the skill factor. For example, 0.8 × 0.7 × 0.6 = 0.336 turns a
        // 40-tick cast into 13 ticks.
        if (StaffOfSelectionItem.held(entity)) f *= 0.7;
        if (BookOfDeathItem.held(entity)) f *= 0.6;

        // A factor of 1 or more leaves the time unchanged, so casts are never lengthened. The
        // floor of 1 stops a 2-tick cast with factor 0.2 from rounding down to 0.
        if (f < 1.0) cir.setReturnValue(Math.max(1, (int) Math.round(ticks * f)));
    }
}
