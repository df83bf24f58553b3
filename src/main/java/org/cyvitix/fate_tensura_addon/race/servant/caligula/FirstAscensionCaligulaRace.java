/*
 * Defines Caligula's first ascension: only isMinimumFirstAscension is true, so CaligulaRace adds
 * Imperial Privilege to the mad enhancement skill, and the config comes from
 * CaligulaConfig.FirstAscension. Both evolution methods resolve AllRaces.CALIGULA_SECOND_ASCENSION
 * from the race registry, so the default evolution and the single listed next stage stay the same
 * race.
 */
package org.cyvitix.fate_tensura_addon.race.servant.caligula;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.CaligulaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionCaligulaRace extends CaligulaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // Returning true here, with the other three flags left false, places this stage at exactly
        // one tier of extra skills.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(CaligulaConfig.class).FirstAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance base, LivingEntity entity) {
        ManasRace second = RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_SECOND_ASCENSION);
        // Guarding null keeps List.of from throwing when the second ascension is not registered;
        // callers then see no next evolution.
        if (second == null) return List.of();
        return List.of(second);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
