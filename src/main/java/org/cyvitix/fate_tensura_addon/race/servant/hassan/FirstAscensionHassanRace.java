/*
 * Hassan race at stage 1. Only the first ascension flag is set, which adds wind attack
 * nullification to the learnable skills, and the race evolves into the second ascension race.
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

public class FirstAscensionHassanRace extends HassanRace {

    /**
     * With only this flag set, HassanRace.stage returns 1 and armBound stays true.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the FirstAscension section of the registered HassanConfig.
        return ConfigRegistry.getConfig(HassanConfig.class).FirstAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Null when the second ascension race is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Returns an empty list rather than null when the next race is missing.
        ManasRace race = RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_SECOND_ASCENSION);
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
