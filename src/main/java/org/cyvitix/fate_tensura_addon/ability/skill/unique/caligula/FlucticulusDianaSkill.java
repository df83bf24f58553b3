/*
 * Runs the Flucticulus Diana cast when the key is pressed on the server. After the cooldown and
 * energy checks it sweeps a 32-block sphere around the caster. Each living, non-friendly entity
 * there gets the Rampage effect at the caster's level, and every skill it has learned goes on
 * cooldown. In levels with sky light and a moving clock it then sets the time to midnight of the
 * next full-moon day and sends players in the caster's dimension a moon payload. Mastery halves
 * both the magicule cost and the cooldown.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.caligula;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.Rampage;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.network.DianaMoonPayload;
import org.joml.Vector3f;

/**
 * Caligula — <b>Flucticulus Diana</b>, the unique skill.
 * <p>
 * On cast it applies the {@link Rampage#effect() Rampage effect}, at the caster's
 * Rampage level (at least 1), to every non-friendly living entity within the
 * radius, and puts all of their learned skills on cooldown. In levels with sky
 * light and no fixed time it advances time to the midnight of the next full-moon
 * day and tells players in the caster's dimension to show the moon.
 */
public class FlucticulusDianaSkill extends Skill {
    private static final double RADIUS = 32.0D;
    /** Seconds the mass berserk and the skill cooldown seal last. */
    public static final int SEAL_SECONDS = 180;
    private static final double COST = 20_000.0D;
    private static final int COOLDOWN_SECONDS = 300;
    /** Time of day of midnight, added to the start of the full-moon day. */
    private static final long FULL_MOON_MIDNIGHT = 18_000L;

    public FlucticulusDianaSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // When mastered, a cast costs 20,000 / 2 = 10,000 magicules.
        return instance.isMastered(entity) ? COST / 2 : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        // Both checks run before anything changes, so a cast refused for cooldown or energy has no
        // effect at all.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // A Rampage level of 0 or less is raised to 1, which becomes amplifier 0 below.
        int rampageLevel = Math.max(1, Rampage.level(entity));
        // The inflated box is a cube, and the squared-distance test trims it to a sphere. An
        // entity 30 blocks off on two axes (about 42.4 blocks away) is inside the box but
        // excluded.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RADIUS),
                e -> e != entity && e.isAlive() && !ArquebusVolley.isFriendly(entity, e) && e.distanceToSqr(entity) <= RADIUS * RADIUS)) {
            // Removing the effect first lets the new duration and amplifier take its place instead
            // of being merged with an existing instance.
            target.removeEffect(Rampage.effect());
            // 180 seconds × 20 = 3,600 ticks, and the caster is passed as the source of the
            // effect.
            target.addEffect(new MobEffectInstance(Rampage.effect(), SEAL_SECONDS * 20, rampageLevel - 1, false, true, true), entity);
            for (ManasSkillInstance other : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
                other.setCoolDowns(SEAL_SECONDS);
                other.markDirty();
            }
            SkillAPI.getSkillsFrom(target).markDirty();
            level.sendParticles(new DustParticleOptions(new Vector3f(0.75F, 0.8F, 1.0F), 1.2F),
                    target.getX(), target.getY(0.6), target.getZ(), 12, 0.3, 0.5, 0.3, 0.0);
        }

        if (level.dimensionType().hasSkyLight() && !level.dimensionType().hasFixedTime()) {
            // Example: a day time of 30,000 gives ceil(1.25) = 2, and floorMod(-2, 8) = 6 lifts it
            // to day 8, a multiple of 8. The clock is then set to 8 × 24,000 + 18,000 = 210,000. A
            // time exactly on a day boundary keeps that day.
            long day = (long) Mth.ceil((double) level.getDayTime() / 24_000L);
            // Round up to the next full-moon day; the moon phase repeats every 8 days.
            day += Math.floorMod(-day, 8);
            // Every qualifying level on the server gets the new time, but the payload below
            // reaches only players in the caster's dimension.
            for (ServerLevel lv : level.getServer().getAllLevels()) {
                if (lv.dimensionType().hasSkyLight() && !lv.dimensionType().hasFixedTime()) {
                    lv.setDayTime(day * 24_000L + FULL_MOON_MIDNIGHT);
                    SunBlessing.forceNight(lv);
                }
            }
            PacketDistributor.sendToPlayersInDimension(level,
                    new DianaMoonPayload(SEAL_SECONDS * 20));
        }

        // Forty END_ROD particles on a 3-block circle around the caster's feet, spaced 9 degrees
        // apart.
        for (int i = 0; i < 40; i++) {
            float a = (float) Math.PI * 2.0F * i / 40.0F;
            level.sendParticles(ParticleTypes.END_ROD, entity.getX() + Math.cos(a) * 3.0, entity.getY() + 0.2,
                    entity.getZ() + Math.sin(a) * 3.0, 1, 0.0, 0.3, 0.0, 0.02);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.0F, 0.6F);
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_SECONDS / 2 : COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Reports that this skill never ticks.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/flucticulus_diana.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.flucticulus_diana");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.flucticulus_diana.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
