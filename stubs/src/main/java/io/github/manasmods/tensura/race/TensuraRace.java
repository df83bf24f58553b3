// Stand-in for Tensura's TensuraRace: a race with learnable intrinsic skills and evolution paths.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public abstract class TensuraRace extends ManasRace {
    /** Id of the attribute modifiers a race puts on its holder. */
    public static final ResourceLocation DEFAULT_RACE_ID = ResourceLocation.fromNamespaceAndPath("tensura", "race_default");

    protected TensuraRace(Difficulty difficulty) {
        super(difficulty);
    }

    /** Skills the race can learn (they start unlearned, with negative mastery). */
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    /** Starts learning every learnable skill the entity does not have yet. */
    public void gainIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        var skills = SkillAPI.getSkillsFrom(entity);
        for (TensuraSkill skill : getIntrinsicLearnable(instance, entity)) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill.createLearningInstance(entity));
        }
    }

    @Nullable
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, LivingEntity entity) { return null; }

    @Nullable
    public ManasRace getHarvestFestivalEvolution(ManasRaceInstance instance, LivingEntity entity) { return null; }

    /** What an evolution asks for, each with its weight. */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return Map.of();
    }

    /** After an evolution into this race: the new learnable skills start. */
    public void triggerEvolutionRewards(ManasRaceInstance instance, LivingEntity entity) {
        gainIntrinsicLearnable(instance, entity);
    }

    /** Chance that a prayer draws a spirit of that element and level to a holder of this race. */
    public double getElementalSpiritsChance(Element element, SpiritualMagic.SpiritLevel level) {
        return 0.5 / (1 << (level.getId() - 1));
    }

    @Override
    public void onRaceEvolution(ManasRaceInstance oldInstance, LivingEntity entity, ManasRaceInstance newInstance) {
        triggerEvolutionRewards(newInstance, entity);
    }
}
