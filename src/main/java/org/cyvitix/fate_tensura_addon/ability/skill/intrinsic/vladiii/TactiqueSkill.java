/*
 * Defines a free, non-ticking intrinsic skill that supplies a fixed first-strike bonus through
 * HasFirstStrikeBonusDamage and, when mastered, gives two races the chance to evolve it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.UshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.race.servant.vladiii.VladIIIRace;

public class TactiqueSkill extends Skill implements HasFirstStrikeBonusDamage {

    public TactiqueSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public double getBonusDamage() {
        return 12.5;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/tactique.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.tactique");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.tactique.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int i) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // Base mastery handling runs before either evolution hook.
        super.onSkillMastered(instance, entity);
        VladIIIRace.evolveTactiqueIfEligible(entity);
        // Both hooks are called on every mastery; each race's method decides on its own whether
        // the entity qualifies, so neither call guards the other.
        UshiwakamaruRace.evolveTactiqueIfEligible(entity);
    }
}
