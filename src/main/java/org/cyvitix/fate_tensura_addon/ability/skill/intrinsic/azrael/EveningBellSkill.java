/*
 * One server-side press rings a bell. If the skill is off cooldown and has enough energy, the
 * caster gets Evening Bell and every living non-ally within the radius gets Death Knell. The press
 * also draws three particle rings and plays two bell sounds. The dust flag picks the stronger
 * variant, which has a higher amplifier, a 24-block radius, a higher cost, and sets a persistent
 * DUST_PRIMED flag on the caster. evolve replaces a mastered Evening Bell with the dust variant
 * once the Old Man path is at stage 4 or more.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * Evening Bell — one press gives the user Evening Bell and puts Death Knell on every
 * non-allied living entity in the radius, both for 30s.
 * Return to Dust (the evolved bell): stronger effects, a wider radius, and it marks the
 * caster as primed.
 */
public class EveningBellSkill extends EmiyaSkill {

    /** Set on the caster when the Return to Dust bell is rung. */
    public static final String DUST_PRIMED = "fate_azrael_dust_primed";
    /**
     * Both effects last this many seconds; times 20 gives 600 ticks.
     */
    public static final int SECONDS = 30;

    private static final Vector3f CYAN = new Vector3f(0.35F, 0.85F, 1.0F);

    /**
     * Fixed at construction. It selects the id, cost, amplifier, radius and message key, and
     * decides whether DUST_PRIMED is set.
     */
    public final boolean dust;

    public EveningBellSkill(boolean dust) {
        super(dust ? "evening_bell_return_to_dust" : "evening_bell", Skill.SkillType.INTRINSIC);
        this.dust = dust;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return dust ? 80_000 : 50_000;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls stop here, so effects, particles and sounds all come from the server
        // level.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(0)) return;
        // If energy is short, the press ends before the cooldown is set, so it can be tried again
        // right away.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        instance.setCoolDown(instance.isMastered(entity) ? 60
                : 90, 0);
        int amp = dust ? 1 : 0; // the dusted bell rings stronger
        double radius = dust ? 24.0 : 16.0;

        entity.addEffect(new MobEffectInstance(AllEffects.EVENING_BELL, SECONDS * 20, amp, false, false, true));
        // allies are spared
        int struck = 0;
        // The inflated box is a cube, and the distanceTo test trims it to a sphere. For example,
        // an entity 16 blocks east and 16 south of a radius-16 caster is inside the box but about
        // 22.6 blocks away, so it is skipped.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(radius),
                e -> e != entity && e.isAlive()
                        && !OniKindDemonSkill.isAlly(entity, e)
                        && e.distanceTo(entity) <= radius)) {
            // The caster is passed as the effect's source, and unlike the caster's own effect, the
            // particles are visible.
            e.addEffect(new MobEffectInstance(AllEffects.DEATH_KNELL, SECONDS * 20, amp, false, true, true), entity);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), CYAN, 0.9F),
                    e.getX(), e.getY(1.0) + 0.3, e.getZ(), 8, 0.2, 0.2, 0.2, 0.01);
            struck++;
        }
        // Nothing here clears the flag, and the plain bell leaves an existing flag as it is.
        if (dust) entity.getPersistentData().putBoolean(DUST_PRIMED, true);

        instance.addMasteryPoint(entity);
        instance.markDirty();

        // the peal radiates across the whole radius, three rings
        for (int ring = 1; ring <= 3; ring++) {
            // Rings sit at one, two and three thirds of the radius, so a 16-block bell draws them
            // at about 5.33, 10.67 and 16 blocks.
            double r = radius * ring / 3.0;
            // There are 24 points per ring, spaced 15 degrees apart.
            for (int i = 0; i < 24; i++) {
                double a = Math.PI * 2 * i / 24.0;
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), CYAN, 1.1F),
                        entity.getX() + Math.cos(a) * r, entity.getY() + 0.2, entity.getZ() + Math.sin(a) * r,
                        1, 0.0, 0.05, 0.0, 0.0);
            }
        }
        // two bell sounds at once: a deep toll under a resonance
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 3.0F, 0.5F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 2.0F, 0.6F);
        // struck is the message argument, so the text can show how many entities were hit.
        message(entity, dust ? "fate_tensura_addon.skill.evening_bell_return_to_dust.used"
                : "fate_tensura_addon.skill.evening_bell.used", ChatFormatting.AQUA, struck);
    }

    /** On the Old Man path at stage 4+, a mastered Evening Bell becomes Return to Dust. */
    public static void evolve(LivingEntity entity) {
        if (AzraelRace.path(entity) != AzraelRace.Path.OLD_MAN
                || AzraelRace.stage(entity) < 4) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance peal = skills.getSkill(PersonalFateSkill.EVENING_BELL.get()).orElse(null);
        // Once the swap has happened, the plain bell is gone, so any later call returns here
        // without change.
        if (peal == null || !peal.isMastered(entity)) return;
        // The plain bell is removed before the dust bell is learned, leaving only the evolved
        // skill.
        skills.forgetSkill(PersonalFateSkill.EVENING_BELL.get());
        skills.learnSkill(PersonalFateSkill.EVENING_BELL_DUST.get());
        message(entity, "fate_tensura_addon.skill.evening_bell_return_to_dust.gained", ChatFormatting.DARK_AQUA);
    }

}
