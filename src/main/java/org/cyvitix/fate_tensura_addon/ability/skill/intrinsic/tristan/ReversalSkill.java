/*
 * Makes holders of this skill immune to poison. has reports whether an entity has learned the
 * skill, and poison recognises vanilla Poison and the two Tensura poison effects. immune combines
 * has with Tensura's poison damage-source check, and purge removes every recognised poison effect
 * from a holder. None of these run by themselves; each must be called at the point where damage or
 * effects are handled.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.ArrayList;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * [REVERSAL] - immunity to poison damage and poison effects.
 */
public class ReversalSkill extends EmiyaSkill {
    public ReversalSkill() {
        super("reversal", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * This is only a presence check, so an unmastered skill counts too.
     */
    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.REVERSAL.get()).isPresent();
    }

    // ---- immunity ----------------------------------------------------------

    public static boolean poison(Holder<MobEffect> effect) {
        MobEffect mob = effect.value();
        // Effects are compared by identity of the underlying MobEffect values, so any other
        // poison-like effect is not matched.
        return mob == MobEffects.POISON.value()
                || mob == TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON).value()
                || mob == TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON).value();
    }

    /** Whether poison damage from {@code source} is ignored for this entity. */
    public static boolean immune(LivingEntity entity, DamageSource source) {
        // The cheap damage-source test runs first, so the skill lookup happens only for poison
        // damage.
        return TensuraDamageHelper.isPoison(source) && has(entity);
    }

    /** Removes all poison effects from an entity that has this skill. */
    public static void purge(LivingEntity entity) {
        if (!has(entity)) return;

        // Works on a copy of the active effects, since removing an effect changes the live
        // collection.
        for (MobEffectInstance instance : new ArrayList<>(entity.getActiveEffects())) {
            if (poison(instance.getEffect())) entity.removeEffect(instance.getEffect());
        }
    }
}
