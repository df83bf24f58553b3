package org.cyvitix.fate_tensura_addon.azrael;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;

/**
 * Azrael's death rolls and kills. The odds of dying come from the caster's Death Luck weighed against the
 * victim's ({@link FateLuck}); three Fate effects add exposure on top:
 * <ul>
 *   <li>{@code DEATH_KNELL} -- {@code +20 %}, {@code +30 %} once amplified;</li>
 *   <li>{@code ORGANISED} -- {@code +30 %};</li>
 *   <li>{@code ZAQQUM_DREAD} -- {@code +20 %}.</li>
 * </ul>
 */
public final class AzraelDeath {
    /** Exposure from Death Knell. */
    public static final double KNELL = 20;
    /** Exposure from an amplified Death Knell. */
    public static final double KNELL_DUST = 30;
    /** Exposure from being organised. */
    public static final double ORGANISED = 30;
    /** Exposure from Zaqqum Dread. */
    public static final double DREAD = 20;

    private AzraelDeath() {}

    /** Holders of At the Boundary or Organiser are immune. */
    public static boolean immune(LivingEntity e) {
        var skills = SkillAPI.getSkillsFrom(e);
        return skills.getSkill(PersonalFateSkill.AT_THE_BOUNDARY.get()).isPresent()
                || skills.getSkill(PersonalFateSkill.ORGANISER.get()).isPresent();
    }

    /** The extra percent of death chance from the Fate effects on {@code e}. */
    public static double exposure(LivingEntity e) {
        // Effects stack. An amplified knell plus organised plus dread gives 30 + 30 + 20 = 80, and
        // no effects give 0.
        double p = 0;
        var knell = e.getEffect(AllEffects.DEATH_KNELL);
        if (knell != null) p += knell.getAmplifier() > 0 ? KNELL_DUST : KNELL;
        if (e.hasEffect(AllEffects.ORGANISED)) p += ORGANISED;
        if (e.hasEffect(AllEffects.ZAQQUM_DREAD)) p += DREAD;
        return p;
    }

    /** Whether the effect is one of Tensura's charm effects. */
    public static boolean isCharm(Holder<MobEffect> effect) {
        return effect.is(TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS));
    }

    /**
     * Rolls a death for {@code victim}: the caster's Death-Luck-qualified odds, then applied against the
     * victim's own luck.
     */
    public static boolean roll(LivingEntity caster, LivingEntity victim, double con) {
        // A victim that is already dead never passes, so a corpse is not rolled or killed twice.
        if (!victim.isAlive()) return false;
        double ours = FateLuck.deathForSelf(caster, con);
        // The draw falls in [0, 100), so odds of 100 or more always pass and odds of 0 or less
        // never do.
        return victim.getRandom().nextDouble() * 100 < FateLuck.applyAgainst(victim, ours);
    }

    /** Sets health to zero and kills the victim with the given source. */
    public static void kill(LivingEntity victim, DamageSource source) {
        // Health goes to zero first so isAlive turns false and later rolls on this victim return
        // false.
        victim.setHealth(0);
        victim.die(source);
    }

    /** Persistent-data key marking a true death with the game time it was laid. */
    public static final String TRUE_DEATH = "fate_azrael_true_death";

    /**
     * The true-death roll: the caster's odds less the victim's Fate Luck plus exposure, never below 1 %.
     */
    public static boolean rollTrue(LivingEntity caster, LivingEntity victim, double con) {
        if (!victim.isAlive()) return false;
        double ours = FateLuck.deathForSelf(caster, con);
        // For example, odds 40, victim luck 25 and exposure 20 give 35 %. Odds 10 against luck 50
        // floor at 1 %.
        double bought = Math.max(1, ours - FateLuck.getLuckPercent(victim) + exposure(victim));
        return victim.getRandom().nextDouble() * 100 < bought;
    }

    /** Marks the death as a true one, then kills. */
    public static void trueKill(LivingEntity victim, DamageSource source) {
        // The mark is written before the kill so anything checking markedForTrueDeath while the
        // death is handled already sees it.
        victim.getPersistentData().putLong(TRUE_DEATH, victim.level().getGameTime());
        kill(victim, source);
    }

    /** Whether a true-death mark was laid within the last two ticks. */
    public static boolean markedForTrueDeath(LivingEntity victim) {
        long at = victim.getPersistentData().getLong(TRUE_DEATH);
        // An absent key reads as 0 and means no mark. A mark laid at tick t holds through tick t +
        // 2.
        return at != 0 && victim.level().getGameTime() - at <= 2;
    }

    /** Kills the victim with a generic source after clearing who last hurt it. */
    public static void suicide(LivingEntity victim) {
        // Both attackers are cleared so the generic death is credited to nobody.
        victim.setLastHurtByMob(null);
        victim.setLastHurtByPlayer(null);
        kill(victim, victim.damageSources().generic());
    }
}
