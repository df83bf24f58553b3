/*
 * Hassan race at stage 2 with the first and second ascension flags set. It keeps wind attack
 * nullification, gains no new learnable skill, and evolves into the third ascension race.
 */
package org.cyvitix.fate_tensura_addon.race.servant.hassan;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HassanConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionHassanRace extends HassanRace {

    /**
     * The first flag must also be true here: getIntrinsicLearnable needs it to keep wind attack
     * nullification, and stage() checks each flag separately.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * This flag is what makes stage() return 2 rather than 1.
     */
    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the SecondAscension section of the registered HassanConfig.
        return ConfigRegistry.getConfig(HassanConfig.class).SecondAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Null when the third ascension race is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Returns an empty list when that race is missing, otherwise a single candidate.
        ManasRace race = RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_THIRD_ASCENSION);
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
