package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.cyvitix.fate_tensura_addon.race.servant.okita.OkitaRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.joml.Vector3f;

/**
 * Okita's disease fits. A roll may trigger a fit with a chance by race stage,
 * reduced by luck; once mastered at stage 2 or higher the skill evolves into
 * Absolute Blade.
 */
public class WeakConstitutionSkill extends EmiyaSkill {
    /** Trigger chance (percent) by race stage. */
    public static final double[] CHANCE = {15.0, 12.0, 9.0};
    /** Weak constitution duration per fit — 1 minute. */
    public static final int FIT_TICKS = 60 * 20;
    /** Cough duration per fit. */
    public static final int COUGH_TICKS = 25;

    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.55f, 0.02f, 0.05f), 1.0f);

    public WeakConstitutionSkill() {
        super("weak_constitution", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getMaxMastery() {
        // A fit grants one point, so 12 fits master the skill.
        return 12;
    }

    /** Rolls for a fit; a fit also grants mastery and may evolve the skill. */
    public static void roll(LivingEntity entity) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity)
                .getSkill((ManasSkill) PersonalFateSkill.WEAK_CONSTITUTION.get()).orElse(null);
        // No roll without the skill, during an active fit, or while AvalonGifts reports "okita"
        // for the entity.
        if (instance == null || entity.hasEffect(AllEffects.WEAK_CONSTITUTION)
                || AvalonGifts.has(entity, "okita")) return;

        int rank = OkitaRace.stage(entity);
        // A negative stage uses index 2 (9%), and stages above 2 clamp to 2. Example: stage 0
        // gives 15%.
        double chance = CHANCE[rank < 0 ? 2 : Math.max(0, Math.min(2, rank))];
        // Luck scales the chance down. Example: 40% luck turns 15% into 9%. At 100% or more luck a
        // fit never triggers, and negative luck raises the chance.
        chance *= 1.0 - FateLuck.getLuckPercent(entity) / 100.0;
        // The roll lies in [0, 100), so a fit happens only when it is below the chance.
        if (entity.getRandom().nextDouble() * 100.0 >= chance) return;

        fit(entity);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        // Runs after the point is added, since that point may be the one that masters the skill.
        evolve(entity);
    }

    /** One fit: weak constitution, cough, blood particles and sound. */
    public static void fit(LivingEntity entity) {
        // The fit effect shows particles and an icon; the cough hides particles but keeps its
        // icon.
        entity.addEffect(new MobEffectInstance(AllEffects.WEAK_CONSTITUTION, FIT_TICKS, 0, false, true, true));
        entity.addEffect(new MobEffectInstance(AllEffects.COUGHING, COUGH_TICKS, 0, false, false, true));
        message(entity, "fate_tensura_addon.skill.weak_constitution.fit", ChatFormatting.DARK_RED);
        if (entity.level() instanceof ServerLevel level) {
            // Blood from the mouth and on the ground at the feet.
            Vec3 mouth = entity.getEyePosition().add(entity.getLookAngle().scale(0.35))
                    .subtract(0.0, 0.2, 0.0);
            level.sendParticles(BLOOD, mouth.x, mouth.y, mouth.z, 18, 0.12, 0.08, 0.12, 0.02);
            level.sendParticles(BLOOD, entity.getX(), entity.getY() + 0.05, entity.getZ(),
                    10, 0.30, 0.0, 0.30, 0.0);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.PLAYER_HURT_DROWN, SoundSource.PLAYERS, 0.7f, 1.5f);
        }
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        evolve(entity);
    }

    /** Replaces the mastered skill with Absolute Blade from stage 2 on, with a notice. */
    public static void evolve(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance weak = skills.getSkill((ManasSkill) PersonalFateSkill.WEAK_CONSTITUTION.get()).orElse(null);
        // Requires both mastery and stage 2 or higher. Otherwise nothing happens, which is why
        // both roll and onSkillMastered may call it.
        if (weak == null || !weak.isMastered(entity) || OkitaRace.stage(entity) < 2) return;

        // Weak Constitution is forgotten before Absolute Blade is learned, and any running fit
        // effect is cleared so it does not outlast the skill.
        skills.forgetSkill((ManasSkill) PersonalFateSkill.WEAK_CONSTITUTION.get());
        skills.learnSkill((ManasSkill) PersonalFateSkill.ABSOLUTE_BLADE.get());
        entity.removeEffect(AllEffects.WEAK_CONSTITUTION);
        message(entity, "fate_tensura_addon.skill.absolute_blade.gained", ChatFormatting.AQUA);
    }
}
