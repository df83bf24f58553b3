/*
 * Implements a one-key unique skill that, on the server and when it is off cooldown with enough
 * energy, releases Amaterasu around the caster, gives the Amaterasu effect, plays particles and
 * two sounds, and shows the tail count on the action bar. The cooldown, mastery point and dirty
 * mark are applied only after a successful release. Its name, icon and description come from the
 * eightfold_blessings keys and texture, and both learning costs return zero.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.tamamo;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.curse.Amaterasu;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Releases Amaterasu around the caster ({@link Amaterasu#release}) for a fixed
 * magicule cost, grants the Amaterasu effect and then goes on a long cooldown.
 */
public class AmaterasuSkill extends Skill {

    /** Magicule spent on each release. */
    public static final double COST = 100_000.0D;
    /** Cooldown applied after a release. */
    public static final int COOLDOWN = 300;

    public AmaterasuSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and presses during this mode's cooldown stop here, before the energy
        // check runs.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        // The energy check is given the fixed COST directly, with zero as its second argument.
        if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;

        Amaterasu.release(level, entity);
        // 1200 ticks is one minute at the standard 20 ticks per second, and amplifier 0 is level
        // I; the flags make it non-ambient, with visible particles and icon.
        entity.addEffect(new MobEffectInstance(AllEffects.AMATERASU, 1200, 0, false, true, true));
        level.sendParticles(AllParticles.WEDDING_GLINT.get(),
                entity.getX(), entity.getY(2.0), entity.getZ(), 80, 0.6, 0.6, 0.6, 0.2);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0F, 0.8F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 2.0F, 1.0F);

        MagecraftHelper.actionBar(entity, Component.translatable(
                "fate_tensura_addon.skill.eightfold_blessings.released", Amaterasu.tails(entity)));

        // Set only after a release, so a press that stops early leaves the skill ready; COOLDOWN
        // is 300.
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    @Override
    public net.minecraft.resources.ResourceLocation getSkillIcon() {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/unique/eightfold_blessings.png");
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getName() {
        return net.minecraft.network.chat.Component.translatable(
                        "fate_tensura_addon.skill.eightfold_blessings");
    }

    public net.minecraft.network.chat.MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getSkillDescription() {
        return net.minecraft.network.chat.Component.translatable(
                        "fate_tensura_addon.skill.eightfold_blessings.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    /**
     * Zero for every instance, entity and mode, like the acquiring cost above.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
