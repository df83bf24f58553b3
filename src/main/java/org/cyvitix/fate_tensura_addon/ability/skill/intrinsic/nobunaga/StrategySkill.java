/*
 * Gives the same fixed first-strike value as Nobunaga's Tactic and adds a mastery hook. When the
 * skill is mastered, control passes to the Nobunaga race, which decides whether to evolve it. The
 * skill costs nothing to acquire and does no per-tick work, so the evolution check runs only from
 * onSkillMastered.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.HasFirstStrikeBonusDamage;
import org.cyvitix.fate_tensura_addon.race.servant.nobunaga.NobunagaRace;

/**
 * Strategy: a first-strike damage bonus (see {@link HasFirstStrikeBonusDamage}).
 * Mastering it lets the Nobunaga race evolve it if eligible.
 */
public class StrategySkill extends Skill implements HasFirstStrikeBonusDamage {

    public StrategySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public double getBonusDamage() {
        // Same constant as Nobunaga's Tactic and unaffected by mastery; mastering changes nothing
        // here and matters only through the evolution hook below.
        return 12.5;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The superclass handling runs first, so the base mastery logic has finished before the
        // race's evolution check acts on the entity.
        super.onSkillMastered(instance, entity);
        // Mastery may trigger the Strategy evolution.
        NobunagaRace.evolveStrategyIfEligible(entity);
    }

    public double getDefaultAcquiringMagiculeCost() {
        // Zero magicule cost to acquire.
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int evolutionLevel) {
        // No learning points are needed at any evolution level.
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // No tick logic, so mastery is not checked or advanced per tick by this class.
        return false;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/tactique.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.strategy");
    }

    public MutableComponent getColoredName() {
        // Styles the translated name with the chat formatting of the intrinsic type passed to the
        // constructor.
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.strategy.description");
    }
}
