/*
 * Makes poison harsher on the holder in two stages, both gated by has(), which needs this skill
 * learned and ReversalSkill absent. onPreDamaged runs on the server only and raises a poison
 * source's resistance bypass level to at least 1.0. scale takes an incoming amount and multiplies
 * it by UNGUARDED when the holder already carries a poison-type effect and holds neither poison
 * resistance skill. Each method is static and takes only the target and the damage source, plus
 * the amount for scale.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** *Weakness of Poison*: poison damage bypasses resistance, and poison damage
 * on an already poisoned holder is amplified by 50%. Holders with Poison
 * Resistance or Poison Nullification are spared the amplification. */
public class WeaknessPoisonSkill extends EmiyaSkill {
    /**
     * Multiplier for unguarded poison damage: 10 incoming becomes 15.
     */
    public static final float UNGUARDED = 1.5f;

    public WeaknessPoisonSkill() {
        super("weakness_poison", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Holding ReversalSkill switches off both onPreDamaged and scale, even when this skill is
     * present.
     */
    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.WEAKNESS_POISON.get()).isPresent()
                && !ReversalSkill.has(entity);
    }

    /** Poison that hits the holder cannot be resisted away. */
    public static void onPreDamaged(LivingEntity target, DamageSource source) {
        // Client-side damage, non-poison sources and non-holders leave the source untouched.
        if (target.level().isClientSide() || !TensuraDamageHelper.isPoison(source) || !has(target)) return;
        TensuraDamageSource tensura = (TensuraDamageSource) source;
        // Only raises the level and never lowers it: a source already at 1.0 or above keeps its
        // value.
        if (tensura.tensura$getResistanceBypassLevel() < 1.0f) {
            tensura.tensura$setResistanceBypassLevel(1.0f);
        }
    }

    /** Poison damage on a poisoned holder is amplified unless a poison resistance is held. */
    public static float scale(LivingEntity target, DamageSource source, float amount) {
        // All three checks must pass; otherwise the amount is returned unchanged. Unlike
        // onPreDamaged, there is no client-side check here.
        if (TensuraDamageHelper.isPoison(source) && has(target) && poisoned(target)) {
            SkillStorage skills = SkillAPI.getSkillsFrom(target);
            boolean guarded = skills.getSkill(ResistanceSkills.POISON_RESISTANCE.get()).isPresent()
                    || skills.getSkill(ResistanceSkills.POISON_NULLIFICATION.get()).isPresent();
            // Example: 8 poison damage on a poisoned holder with no resistance gives 12; with
            // Poison Resistance or Poison Nullification it stays 8.
            return guarded ? amount : amount * UNGUARDED;
        }
        return amount;
    }

    /**
     * Only vanilla Poison, Fatal Poison and Magicule Poison count as being poisoned; other harmful
     * effects do not enable amplification.
     */
    private static boolean poisoned(LivingEntity entity) {
        return entity.hasEffect(MobEffects.POISON)
                || entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON))
                || entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON));
    }
}
