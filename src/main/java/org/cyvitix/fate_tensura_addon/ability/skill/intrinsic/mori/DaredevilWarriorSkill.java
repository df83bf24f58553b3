package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.mori.SpiritLimiterSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Will of the Daredevil Warrior (Personal Fate).
 *
 * <p>Rousing applies the {@code AllEffects#DAREDEVIL} surge and grants a Mastery point.
 *
 * <p>Guts: on death, unless on cooldown or suppressed by the Spirit Limiter, the holder
 * survives with 5% health and is roused for a minute.
 *
 * <p>This class also holds the crit bonus and crit chance helpers.
 */
public class DaredevilWarriorSkill extends EmiyaSkill {
    public static final float CRIT_BONUS = 0.25f;           // passive crit-damage +25%
    public static final float CRIT_BONUS_MASTERED = 0.40f;
    public static final float DAREDEVIL_CHANCE = 0.50f;     // crit chance during the surge
    public static final float MOB_CHANCE = 0.10f;           // crit chance for non-players outside the surge
    public static final int GUTS_TICKS = 600;        // 30s
    public static final int DEATH_TICKS = 1200;              // 60s surge after guts
    public static final int COOLDOWN = 300;
    public static final float GUTS_HEALTH = 0.05f;
    /**
     * Tag key holding the game time at which guts may fire again.
     */
    private static final String READY = "fate_daredevil_ready";

    public DaredevilWarriorSkill() {
        super("will_of_the_daredevil_warrior", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /** The skill instance on {@code entity}, or null if it does not have the skill. */
    public static ManasSkillInstance of(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.DAREDEVIL_WARRIOR.get()).orElse(null);
    }

    /** Passive crit bonus; higher once mastered. */
    public static float critBonus(LivingEntity entity) {
        ManasSkillInstance instance = of(entity);
        if (instance == null) return 0f;
        return instance.isMastered(entity) ? CRIT_BONUS_MASTERED : CRIT_BONUS;
    }

    /** Enter the daredevil surge for {@code ticks}. */
    public static void rouse(LivingEntity entity, int ticks) {
        ManasSkillInstance instance = of(entity);
        if (instance == null) return;
        // Amplifier 0, not ambient, particles and icon shown. Each rouse also grants a Mastery
        // point.
        entity.addEffect(new MobEffectInstance(AllEffects.DAREDEVIL, ticks, 0, false, true, true));
        instance.addMasteryPoint(entity);
        instance.markDirty();
        message(entity, "fate_tensura_addon.skill.will_of_the_daredevil_warrior.roused", ChatFormatting.DARK_RED);
        if (entity.level() instanceof ServerLevel level) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1F, 1.3F);
            level.sendParticles(AllParticles.CRIMSON_EMBER.get(), entity.getX(), entity.getY(0.6),
                    entity.getZ(), 30, 0.5, 0.6, 0.5, 0.10);
        }
    }

    /** Lets the death through only when guts does not save the entity. */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        // True lets the death proceed; false cancels it.
        if (!guts(entity)) return true;
        return false; // guts landed: cancel the death
    }

    /** The death-save. Returns true if guts saved the entity. */
    public static boolean guts(LivingEntity entity) {
        ManasSkillInstance instance = of(entity);
        if (instance == null) return false;
        // An active Spirit Limiter suppresses the death-save.
        if (SpiritLimiterSkill.active(entity)) return false;
        long now = entity.level().getGameTime();
        // A missing key reads as 0, so the first fatal blow is always eligible.
        if (now < instance.getOrCreateTag().getLong(READY)) return false;
        // The next allowed time is written before healing: 6000 ticks, which is five minutes of
        // game time.
        instance.getOrCreateTag().putLong(READY, now + 6000L);
        instance.markDirty();
        // Never below 1 health. A max of 20 gives 1.0, and a max of 200 gives 10.
        entity.setHealth(Math.max(1f, entity.getMaxHealth() * GUTS_HEALTH));
        // One second of invulnerability so the same burst does not finish the entity straight
        // away.
        entity.invulnerableTime = 20;
        rouse(entity, DEATH_TICKS);
        return true;
    }

    /** Crit chance from the skill: high during the surge, otherwise only for non-players. */
    public static float critChance(LivingEntity attacker, boolean attackerIsPlayer) {
        if (of(attacker) == null) return 0f;
        if (attacker.hasEffect(AllEffects.DAREDEVIL)) return DAREDEVIL_CHANCE;
        // Players have no crit chance from this skill outside the surge.
        return attackerIsPlayer ? 0f : MOB_CHANCE;
    }

}
