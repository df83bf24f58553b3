package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MagicResistanceSkill;
import org.cyvitix.fate_tensura_addon.item.emiya.KanshouBakuyaItem;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;

/**
 * Magic Resistance's effect side: shortens incoming harmful effects from another living caster by
 * the target's best {@link MagicResistanceSkill} percent for the applying Magecraft tier (LESSER
 * otherwise). Mind control is blocked instead of shortened, unless the caster's EP is high enough
 * to overcome the resistance. Damage is handled by {@link MagicResistanceDamageHandler}.
 */
public class MagicResistanceEffectHandler {
    private MagicResistanceEffectHandler() {
    }

    public static void init() {
        EntityEvents.LIVING_EFFECT_ADDED.register((EntityEvents.LivingEffectAddedEvent) (target, source, effect) -> {
            final MobEffectInstance incoming = effect.get();
            // A missing effect instance is let through untouched.
            if (incoming == null) return EventResult.pass();
            // Only effects from a different living entity are resisted. Self-applied effects and
            // effects with no living source pass unchanged.
            if (!(source instanceof LivingEntity caster) || source == target) return EventResult.pass();

            // A null tier counts as LESSER.
            final FateMagicTier magecraft = Magecraft.applyingTier();
            final double lesserPercent = bestResistance(target, magecraft == null ? FateMagicTier.LESSER : magecraft);
            // With no resistance, every effect applies in full, mind control included.
            if (lesserPercent <= 0) return EventResult.pass();

            // Mind control: always blocked at 50% resistance or more; below that it is blocked
            // unless the caster's EP reaches the target's EP raised by the resistance percent.
            if (incoming.getEffect().equals(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL))) {
                // Cancelling here stops the effect from being added at all. For example, at 20%
                // resistance against a target with 1000 EP, the caster needs at least 1200 EP.
                if (lesserPercent >= 50.0D || !casterHasEnoughEp(caster, target, lesserPercent)) {
                    return EventResult.interruptFalse();
                }
                // Mind control that gets through keeps its full duration; it is never shortened.
                return EventResult.pass();
            }

            // Harmful effects are shortened; beneficial effects from the caster are left untouched.
            if (incoming.getEffect().value().isBeneficial()) return EventResult.pass();

            // The duration is rounded to the nearest tick. For example, 200 ticks at 25% gives
            // 150, and 3 ticks at 50% gives 2.
            final int newDuration = (int) Math.round(incoming.getDuration() * (1.0D - lesserPercent / 100.0D));
            // When rounding leaves the duration unchanged, the original instance is kept as it is.
            if (newDuration == incoming.getDuration()) return EventResult.pass();
            effect.set(withDuration(incoming, newDuration));
            return EventResult.pass();
        });
    }

    /**
     * A copy of {@code incoming} with the given duration, keeping its Tensura source, source
     * ability, tag and override flag.
     */
    public static MobEffectInstance withDuration(final MobEffectInstance incoming, final int duration) {
        return copy(incoming, duration, incoming.getAmplifier());
    }

    /** Like {@link #withDuration}, with the given amplifier as well. */
    public static MobEffectInstance copy(final MobEffectInstance incoming, final int duration, final int amplifier) {
        // A fresh instance is built, so only the fields passed here and the Tensura data copied
        // below carry over.
        final MobEffectInstance copy = new MobEffectInstance(incoming.getEffect(), duration, amplifier,
                incoming.isAmbient(), incoming.isVisible(), incoming.showIcon());
        final TensuraMobEffectInstance from = (TensuraMobEffectInstance) incoming;
        final TensuraMobEffectInstance to = (TensuraMobEffectInstance) copy;
        if (from.tensura$hasSource()) {
            to.tensura$setSource(from.tensura$getSource());
        }
        if (from.tensura$hasAbility()) {
            to.tensura$setSourceAbility(from.tensura$getSourceAbility());
        }
        if (from.tensura$hasTag()) {
            // The tag is copied so the two instances do not share one mutable tag.
            to.tensura$setTag(from.tensura$getTag().copy());
        }
        // The override flag is always carried over, whether or not it is set.
        to.tensura$setOverride(from.tensura$shouldOverride());
        return copy;
    }

    /**
     * The target's single best reduction % vs {@code tier}: the strongest learned
     * {@link MagicResistanceSkill}, raised to the rank-A Magic Resistance while Kanshou Bakuya is
     * guarding the target. Shared with {@link MagicResistanceDamageHandler}.
     */
    public static double bestResistance(final LivingEntity target, final FateMagicTier tier) {
        // The best of all learned resistance skills is used. A target with none has 0.
        double best = SkillAPI.getSkillsFrom(target).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .filter(MagicResistanceSkill.class::isInstance)
                .mapToDouble(skill -> ((MagicResistanceSkill) skill).getResistancePercent(tier))
                .max()
                .orElse(0.0D);
        // Kanshou Bakuya can only raise the value, never lower it.
        if (KanshouBakuyaItem.guarding(target)) {
            best = Math.max(best, IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A)
                    .get().getResistancePercent(tier));
        }
        return best;
    }

    /**
     * Whether the caster's EP is at least the target's EP × (1 + percent/100). Missing existence
     * data counts as 0 EP.
     */
    private static boolean casterHasEnoughEp(final LivingEntity caster, final LivingEntity target, final double lesserPercent) {
        final IExistence casterExistence = TensuraStorages.getExistenceFrom(caster);
        final IExistence targetExistence = TensuraStorages.getExistenceFrom(target);
        // A target with 0 EP, or no existence data, is matched by any caster, since 0 >= 0.
        final double casterEp = casterExistence == null ? 0.0D : casterExistence.getEP();
        final double targetEp = targetExistence == null ? 0.0D : targetExistence.getEP();
        return casterEp >= targetEp * (1.0D + lesserPercent / 100.0D);
    }

}
