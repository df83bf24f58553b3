/*
 * Defines Caligula's starting stage: it overrides none of CaligulaRace's isMinimum flags, so only
 * the mad enhancement skill is offered as intrinsic. Both evolution lookups point at the race
 * registered under AllRaces.CALIGULA_FIRST_ASCENSION.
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

public class BaseCaligulaRace extends CaligulaRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(CaligulaConfig.class).Base;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Returns whatever the registry holds for the first-ascension id, which may be null,
        // matching the @Nullable contract.
        return RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance base, LivingEntity entity) {
        ManasRace first = RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_FIRST_ASCENSION);
        // An unregistered first ascension yields an empty list instead of List.of(null), which
        // would throw a NullPointerException; callers then see no next evolution.
        if (first == null) return List.of();
        return List.of(first);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
