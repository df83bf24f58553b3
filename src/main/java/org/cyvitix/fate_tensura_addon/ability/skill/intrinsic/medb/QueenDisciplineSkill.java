/*
 * Charisma at rank A whose activation also buffs nearby allies by gender. onPressed records
 * readiness, lets CharismaSkill do its own activation, and then uses the cooldown state to tell
 * whether that activation happened. Only then does it hand strength and healing to the allies from
 * MedbAllies.around.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.CharismaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.trait.Gender;

/**
 * Medb's Charisma at rank A. Whenever the inherited activation goes through, nearby allies also get
 * strength and healing by gender: males the most, undefined genders less, others nothing.
 */
public class QueenDisciplineSkill extends CharismaSkill {
    public static final double RADIUS = 16;
    public static final float MALE_HEAL = 0.25F;
    public static final float UNDEFINED_HEAL = 0.15F;
    /**
     * Effect length in ticks: 200 ticks is 10 seconds at 20 ticks per second.
     */
    private static final int DURATION = 200;

    public QueenDisciplineSkill() {
        super(FateClassSkillRank.A);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The inherited activation succeeded if the skill was ready before and is on cooldown now.
        boolean ready = !instance.onCoolDown(mode);
        // Must run between the two cooldown checks, since the bonus depends on whether this call
        // set the cooldown.
        super.onPressed(instance, entity, heldTicks, mode);
        // Stops if the skill was already cooling down, if the parent set no cooldown, or if the
        // level isn't a server level.
        if (!ready || !instance.onCoolDown(mode) || !(entity.level() instanceof ServerLevel level)) return;

        for (LivingEntity ally : MedbAllies.around(entity, RADIUS)) {
            Gender g = Gender.of(ally);
            if (g == Gender.MALE) {
                // Amplifier 1 is Strength II; undefined genders get amplifier 0, Strength I.
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, DURATION, 1));
                // Heals a share of max health; with 20 max health a male regains 5 and an
                // undefined gender 3.
                ally.heal(ally.getMaxHealth() * MALE_HEAL);
            } else if (g == Gender.UNDEFINED) {
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, DURATION, 0));
                ally.heal(ally.getMaxHealth() * UNDEFINED_HEAL);
            } else {
                // Any other gender gets no buff and no heart particles.
                continue;
            }
            level.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY(1.1), ally.getZ(),
                    3, 0.3, 0.2, 0.3, 0);
        }
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/queen_discipline.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.queen_discipline");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.queen_discipline.description");
    }
}
