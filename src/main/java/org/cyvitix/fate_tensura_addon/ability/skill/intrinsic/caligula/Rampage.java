/*
 * Reads and writes the Tensura RAMPAGE effect as a level equal to its amplifier plus one, with 0
 * meaning no effect. addLevel raises the level by one up to the cap from maxLevel, which depends
 * on whether GLORY_OF_THE_PAST_DAYS is mastered. It then re-applies the effect through set with a
 * fresh duration and plays particles and a roar.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Shared Rampage helper for Sadistic Constitution. The level is capped at 5 by default and 10
 * after Glory of the Past Days Mastery.
 */
public final class Rampage {
    public static final int MAX_LEVEL = 5;
    public static final int MASTERED_MAX_LEVEL = 10;
    /**
     * 600 ticks is 30 seconds; each addLevel resets the timer to the full length.
     */
    public static final int DURATION_TICKS = 600;

    private Rampage() {}

    public static Holder<MobEffect> effect() {
        return TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE);
    }

    public static int level(LivingEntity entity) {
        MobEffectInstance instance = entity.getEffect(effect());
        return instance == null ? 0 : instance.getAmplifier() + 1;
    }

    public static int maxLevel(LivingEntity entity) {
        // An entity without the skill gets false from the empty Optional and so the lower cap.
        boolean mastered = SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.GLORY_OF_THE_PAST_DAYS.get())
                .map(instance -> instance.isMastered(entity))
                .orElse(false);
        return mastered ? MASTERED_MAX_LEVEL : MAX_LEVEL;
    }

    public static void addLevel(LivingEntity entity) {
        // At the cap nothing rises, e.g. min(5, 6) = 5, but the effect is still re-applied with a
        // full timer; a level above the current cap, such as 8 after mastery is lost, is cut down
        // to it.
        int next = Math.min(maxLevel(entity), level(entity) + 1);
        set(entity, next, DURATION_TICKS);
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, entity.getX(), entity.getY()
                    + entity.getBbHeight() + 0.3D, entity.getZ(), 3, 0.4D, 0.2D, 0.4D, 0.0D);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.5F, 1.4F + next * 0.05F);
        }
    }

    public static void set(LivingEntity entity, int level, int duration) {
        // A non-positive level leaves any current effect untouched.
        if (level <= 0) return;
        // Removing first lets a lower level or shorter duration replace the current effect instead
        // of being merged with it.
        entity.removeEffect(effect());
        entity.addEffect(new MobEffectInstance(effect(), duration, level - 1, false, true, true));
    }
}
