/*
 * Defines the third-ascension stage of the Hassan servant race. It reports that the first, second
 * and third ascension thresholds are all reached, reads its stats from the ThirdAscension section
 * of HassanConfig, and points evolution at the race registered under HASSAN_LAST_ASCENSION.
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

public class ThirdAscensionHassanRace extends HassanRace {
    /**
     * Returning true for the first, second and third checks marks this stage as having passed
     * every earlier ascension as well as its own.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(HassanConfig.class).ThirdAscension;
    }

    /**
     * The last-ascension race is looked up in the registry on every call, and the result is null
     * when nothing is registered under that key.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_LAST_ASCENSION);
    }

    /**
     * The same lookup is wrapped as a one-element list, or an empty list when it gives null, so
     * callers never receive a null list.
     */
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.HASSAN_LAST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Uses the inherited default requirement map instead of defining requirements specific to
        // this stage.
        return this.defaultEvolutionRequirement();
    }
}
