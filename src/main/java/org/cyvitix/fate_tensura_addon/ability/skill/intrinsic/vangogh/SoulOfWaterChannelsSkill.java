package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * "Soul of Water Channels" (流脉为魂) — draws the {@code tensura:insanity} effect off every living entity
 * nearby and adds their levels to her own, up to {@link #MAX_LEVEL}. Mastering it evolves the skill.
 */
public class SoulOfWaterChannelsSkill extends VanGoghSkill {
    public static final double DAMAGE_PER_LEVEL = 0.1;
    /** Draw radius, in blocks. */
    public static final double RADIUS = 16.0;
    /** Highest insanity level a draw can leave her with. */
    public static final int MAX_LEVEL = 10;
    /** How long the drawn insanity lasts, in ticks — one minute. */
    public static final int DURATION = 20 * 60;
    /** Cooldown in seconds, halved once mastered. */
    public static final int COOLDOWN_SECONDS = 30;

    public SoulOfWaterChannelsSkill() {
        this("soul_of_water_channels");
    }

    /** Used by {@link ShadowOfLongingSkill}, which extends this skill. */
    protected SoulOfWaterChannelsSkill(String id) {
        super(id, Skill.SkillType.INTRINSIC);
    }

    /** The insanity effect this skill draws. */
    public static Holder<MobEffect> insanity() {
        return TensuraMobEffects.getReference(TensuraMobEffects.INSANITY);
    }

    /** The INSANITY level on {@code entity} (amplifier+1), 0 if none. */
    public static int level(LivingEntity entity) {
        // insanity() is looked up on each call.
        MobEffectInstance effect = entity.getEffect(insanity());
        // Amplifier 0 counts as level 1, so no effect reads as 0.
        return effect == null ? 0 : effect.getAmplifier() + 1;
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // 1) Take everyone's insanity off them, counting the levels drawn.
        int drawn = 0;
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS),
                e -> e != entity && e.isAlive() && e.distanceToSqr(entity) <= RADIUS * RADIUS)) {
            int l = level(other);
            // Entities without insanity are skipped, untouched and without particles.
            if (l <= 0) continue;
            other.removeEffect(insanity());
            drawn += l;
            level.sendParticles(ParticleTypes.DRIPPING_WATER, other.getX(), other.getY() + other.getBbHeight(),
                    other.getZ(), 10, 0.3, 0.3, 0.3, 0.0);
        }
        // With nothing drawn, there is no cooldown and no mastery point, so a failed use costs
        // nothing.
        if (drawn == 0) {
            message(entity, "fate_tensura_addon.skill.soul_of_water_channels.none", ChatFormatting.GRAY);
            return;
        }
        // 2) Hers grows by the levels drawn, capped at MAX_LEVEL.
        int total = Math.min(MAX_LEVEL, level(entity) + drawn);
        // Re-adding replaces her effect with a fresh one-minute duration.
        entity.addEffect(new MobEffectInstance(insanity(), DURATION, total - 1, false, false, true));

        // 3) Water particles, sound and a message.
        level.sendParticles(ParticleTypes.FALLING_WATER, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                40, 1.2, 1.0, 1.2, 0.0);
        level.playSound(null, entity.blockPosition(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        message(entity, "fate_tensura_addon.skill.soul_of_water_channels.drawn", ChatFormatting.DARK_AQUA,
                drawn, total);

        // Integer halving gives 15 seconds once mastered.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_SECONDS / 2 : COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Mastering this skill triggers the race evolution. */
    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // The exact-class check means subclasses that inherit this method never trigger evolution.
        if (getClass() != SoulOfWaterChannelsSkill.class) return; // subclasses such as Shadow of Longing skip this
        org.cyvitix.fate_tensura_addon.race.servant.vangogh.VanGoghRace.evolveSoulOfWater(entity);
    }
}
