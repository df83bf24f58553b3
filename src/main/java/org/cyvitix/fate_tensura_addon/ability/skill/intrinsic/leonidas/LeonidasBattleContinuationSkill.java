package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.leonidas;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.race.servant.leonidas.LeonidasRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * <b>Battle Continuation</b> — Leonidas only.
 * <p>
 * When off cooldown, a fatal blow instead restores Leonidas to 25% health
 * (40% once evolved into <b>Defiance of the Three Hundred</b>). The Defiance
 * evolution also grants Defiance to Leonidas and nearby allies.
 */
public class LeonidasBattleContinuationSkill extends EmiyaSkill {

    /**
     * Fixed at construction; picks the skill id, cooldown, heal fraction and whether the ally buff
     * fires.
     */
    private final boolean defiance;

    public LeonidasBattleContinuationSkill(boolean defiance) {
        super(defiance ? "defiance_of_the_300" : "leonidas_battle_continuation",
                SkillType.INTRINSIC);
        this.defiance = defiance;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Intervenes on death; returning {@code false} prevents it. While on
     * cooldown the death goes ahead. Otherwise Leonidas is restored to 25%
     * health (40% at Defiance).
     */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        // Cooldown slot 0 only. Returning true lets the death go ahead.
        if (instance.onCoolDown(0)) return true;
        instance.setCoolDown(defiance ? 600 : 900, 0);
        // Health is set, not added. For example, 40 max health comes back at 10, or at 16 with
        // Defiance.
        entity.setHealth(entity.getMaxHealth() * (defiance ? 0.40f : 0.25f));
        instance.addMasteryPoint(entity);
        instance.markDirty();

        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, entity.getX(), entity.getY(1.0), entity.getZ(),
                    50, 0.4, 0.6, 0.4, 0.4);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.TOTEM_USE,
                    SoundSource.PLAYERS, 0.8f, 0.9f);
            if (defiance) {
                // Horn blast and Defiance for Leonidas and every friendly in range.
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 2.0f, 0.8f);
                // The inflated box is a cube, and the distance check trims it to a 16-block
                // sphere. The e == entity test gives Leonidas Defiance whatever isFriendly returns
                // for himself.
                for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class,
                        entity.getBoundingBox().inflate(RADIUS),
                        e -> e.isAlive() && e.distanceToSqr(entity) <= RADIUS * RADIUS
                                && (e == entity || ArquebusVolley.isFriendly(entity, e)))) {
                    // 600 ticks (30 s) at amplifier 1, which is level II.
                    ally.addEffect(new MobEffectInstance(AllEffects.DEFIANCE, 600, 1, false, true, true), entity);
                }
            }
        }
        message(entity, defiance ? "fate_tensura_addon.skill.defiance_of_the_300.guts"
                : "fate_tensura_addon.skill.leonidas_battle_continuation.guts", ChatFormatting.GOLD);
        // False cancels the death, and only this path returns it.
        return false; // Leonidas does not die
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // evolve checks its own preconditions, so this does nothing below race stage 3. It can be
        // called again later, once the stage is reached.
        evolve(entity);
    }

    /**
     * Evolves Battle Continuation into <b>Defiance of the Three Hundred</b> once
     * Leonidas has mastered the base skill and his race stage is at least 3.
     */
    public static void evolve(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance skill = skills.getSkill(PersonalFateSkill.LEONIDAS_BATTLE_CONTINUATION.get()).orElse(null);
        // Both mastery and stage 3 are required. Otherwise it returns with no message.
        if (skill == null || !skill.isMastered(entity)) return;
        if (LeonidasRace.stage(entity) < 3) return;
        // The base skill is forgotten before Defiance is learned, so the two are never held
        // together.
        skills.forgetSkill(PersonalFateSkill.LEONIDAS_BATTLE_CONTINUATION.get());
        skills.learnSkill(PersonalFateSkill.DEFIANCE_OF_THE_300.get());
        message(entity, "fate_tensura_addon.skill.defiance_of_the_300.gained", ChatFormatting.GOLD);
    }

    /** Radius of the Defiance ally buff. */
    public static final double RADIUS = 16.0;
}
