/*
 * Describes one stage of the Einzbern magus family as a race, where the stage number given at
 * construction drives every choice: the config entry for defaults, the intrinsic skills, the next
 * race and what reaching it takes. Stages form a chain in which each stage below 5 looks up the
 * registered race for the following stage, and stage 5 ends it.
 */
package org.cyvitix.fate_tensura_addon.race.magus.einzbern;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EinzbernConfig;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * The Einzbern family race at a given stage, with its stage config, granted
 * skills and the requirements for the next stage.
 */
public class EinzbernRace extends MagusRace {
    /**
     * Fixed at construction and the only state, so it selects config, skills, successor and
     * requirements.
     */
    private final int stage;

    public EinzbernRace(int stage) {
        this.stage = stage;
    }

    @Override
    public MagusFamily family() {
        return MagusFamily.EINZBERN;
    }

    @Override
    public int stage() {
        return this.stage;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Defaults come from the EinzbernConfig entry for this stage, so each stage can be tuned
        // on its own.
        return ConfigRegistry.getConfig(EinzbernConfig.class).stage(this.stage);
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Skills build up by threshold: stage 3, for example, gets alchemyTier(3), the Einzbern
        // crest and the reverse crest, while Heaven's Feel and Possession need stage 5.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(MagecraftSkills.alchemyTier(this.stage));
        if (this.stage >= 1) skills.add(MagecraftSkills.MAGIC_CREST_EINZBERN.get());
        if (this.stage >= 2) skills.add(MagecraftSkills.REVERSE_CREST.get());
        if (this.stage >= 5) {
            skills.add(MagecraftSkills.HEAVENS_FEEL.get());
            skills.add(IntrinsicSkills.POSSESSION.get());
        }
        return skills;
    }

    private @Nullable ManasRace next() {
        // Stage 5 and above have no successor; any lower stage queries the registry for the race
        // id of stage + 1, so stage 2 looks up einzbern(3).
        return this.stage >= 5
                ? null
                : RaceAPI.getRaceRegistry().get(AllRaces.einzbern(this.stage + 1));
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return this.next();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = this.next();
        // The one possible evolution is wrapped in a list, or an empty list is returned once the
        // chain has ended.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return switch (this.stage) {
            case 1 -> all(mastered(MagecraftSkills.ALCHEMY_HOMUNCULI_BASE));
            case 2 -> all(mastered(MagecraftSkills.ALCHEMY_HOMUNCULI_LESSER),
                    counter("experiments", 10));
            case 3 -> all(mastered(MagecraftSkills.ALCHEMY_HOMUNCULI_MEDIUM),
                    counter("lesser_homunculi", 5), workshop(2));
            case 4 -> all(mastered(MagecraftSkills.ALCHEMY_HOMUNCULI_GREATER),
                    counter("homunculi", 5), workshop(3));
            case 5 -> all(counter("greater_homunculi", 20),
                    counter("true_grail", 1), rootOpen());
            // Stages without a case, such as 0, have no requirements.
            default -> Map.of();
        };
    }
}
