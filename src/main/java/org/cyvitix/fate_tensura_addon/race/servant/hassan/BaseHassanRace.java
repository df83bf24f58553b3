/*
 * Starting Hassan race with no ascension flags set, so HassanRace.stage reports 0. It reads the
 * Base config section and can evolve only into the first ascension race.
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

public class BaseHassanRace extends HassanRace {

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the Base section of the registered HassanConfig.
        return ConfigRegistry.getConfig(HassanConfig.class).Base;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Null when the first ascension race is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Uses the same lookup as the default evolution, but returns an empty list when the race
        // is missing, so callers never get null.
        ManasRace race = RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_FIRST_ASCENSION);
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Uses the inherited default requirements unchanged.
        return defaultEvolutionRequirement();
    }
}
