// Stand-in for Tensura's EvolutionRequirement: one condition of a race evolution and how far it is met.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public interface EvolutionRequirement {
    /** From 0 (not started) to 1 (met). */
    float getProgress(ManasRaceInstance instance, LivingEntity entity);

    Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity);

    /** Met when the entity has learned (or, if asked, mastered) a skill. */
    class AbilityRequirement implements EvolutionRequirement {
        private final ManasSkill skill;
        private final boolean mastered;

        public AbilityRequirement(ManasSkill skill, boolean mastered) {
            this.skill = skill;
            this.mastered = mastered;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
            return SkillAPI.getSkillsFrom(entity).getSkill(skill)
                    .map(learned -> !mastered || learned.isMastered(entity) ? 1F : 0F).orElse(0F);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity) {
            return Component.translatable(mastered ? "tensura.evolution_menu.mastery_requirement"
                    : "tensura.evolution_menu.skill_requirement", skill.getName());
        }
    }
}
