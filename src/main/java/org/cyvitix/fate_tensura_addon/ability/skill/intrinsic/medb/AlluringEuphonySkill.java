package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.MedusaDomination;
import org.cyvitix.fate_tensura_addon.event.MagicResistanceEffectHandler;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.cyvitix.fate_tensura_addon.trait.Gender;

/**
 * Alluring Euphony — Medb's area charm.
 *
 * One note rolls a charm over every nearby living entity that isn't already hers: males at the
 * higher chance, undefined genders at a lower one, everyone else never. Anything charmed is bound
 * through the Domination machinery for the charm duration (doubled once mastered).
 */
public class AlluringEuphonySkill extends Skill {
    public static final double COST = 200;
    public static final double RADIUS = 16;
    /**
     * Chances are percentages, rolled against a random value in [0, 100).
     */
    public static final double MALE_CHANCE = 50;
    public static final double UNDEFINED_CHANCE = 40;
    // Cooldown in the skill's units; mastery halves it.
    public static final int COOLDOWN = 50;
    public static final int CHARM_SECONDS = 30;
    public static final int MASTERED_CHARM_SECONDS = 60;

    public AlluringEuphonySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    /**
     * The charm chance in percent. The base depends on the target's gender; targets that can't be
     * mind-controlled get 0. Lesser-tier magic resistance of the target reduces it, then the caster's
     * Luck lifts it and the target's Luck cuts against it.
     */
    public static double chance(LivingEntity medb, LivingEntity target, double male, double undefined) {
        Gender g = Gender.of(target);
        double chance = g == Gender.MALE ? male : g == Gender.UNDEFINED ? undefined : 0;
        // A zero base chance skips all further checks, and off the server the charm never rolls.
        if (chance <= 0 || !(medb.level() instanceof ServerLevel level)) return 0;
        if (!CharmSkill.canMindControl(target, level)) return 0;
        // The target's magic resistance against the lesser tier softens the chance by its magnitude.
        chance *= 1.0 - MagicResistanceEffectHandler.bestResistance(target, FateMagicTier.LESSER) / 100.0;
        // The caster's Luck is applied first; the target's Luck then works against that result.
        return FateLuck.applyAgainst(target, FateLuck.applyForSelf(medb, chance));
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        // Mastery lengthens the charm and halves the cooldown.
        boolean mastered = instance.isMastered(entity);
        int charmed = 0;
        // Only her own subordinates and tamed beasts are spared, so other players and merely
        // allied entities can still be charmed.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RADIUS),
                e -> e != entity && e.isAlive() && !MedbAllies.isHers(entity, e)
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            double chance = chance(entity, target, MALE_CHANCE, UNDEFINED_CHANCE);
            // The roll succeeds when the random value is below the chance, so a chance of 100 or
            // more always succeeds.
            if (chance <= 0 || entity.getRandom().nextDouble() * 100 >= chance) continue;
            // The duration is in ticks: 30 × 20 = 600, or 1200 once mastered. Only successful
            // dominations count toward the message.
            if (MedusaDomination.dominate(entity, target, (mastered ? MASTERED_CHARM_SECONDS : CHARM_SECONDS) * 20, this)) {
                charmed++;
                level.sendParticles(ParticleTypes.HEART, target.getX(), target.getY(1.1), target.getZ(),
                        6, 0.4, 0.3, 0.4, 0);
            }
        }
        // The note itself: a ring of note particles and an Allay chime.
        for (int k = 0; k < 24; k++) {
            double a = 2 * Math.PI * k / 24;
            level.sendParticles(ParticleTypes.NOTE, entity.getX() + Math.cos(a) * 2.5, entity.getY(1.2),
                    entity.getZ() + Math.sin(a) * 2.5, 1, k / 24.0, 0, 0, 1);
        }
        level.playSound(null, entity.blockPosition(), SoundEvents.ALLAY_AMBIENT_WITH_ITEM,
                SoundSource.PLAYERS, 1.2F, 0.9F);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.alluring_euphony.charmed", charmed)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        // The cooldown and mastery point apply on every press that gets past the energy check,
        // even when nothing was charmed. A cooldown of 50 becomes 25 once mastered.
        instance.setCoolDown(mastered ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/alluring_euphony.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.alluring_euphony");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.alluring_euphony.description");
    }
}
