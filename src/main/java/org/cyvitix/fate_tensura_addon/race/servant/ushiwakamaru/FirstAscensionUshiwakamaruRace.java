/*
 * Sets up the first ascension stage of the Ushiwakamaru line. It reads the FirstAscension section
 * of UshiwakamaruConfig and evolves into the second-ascension race from the registry. Turning on
 * only the first flag makes UshiwakamaruRace.stage return 1.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.UshiwakamaruConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionUshiwakamaruRace extends UshiwakamaruRace {

    @Override
    public boolean isMinimumFirstAscension() {
        // With this flag set, getIntrinsicLearnable adds Tactique and Wandering Tales of Shana-oh.
        // Tengu Art of War stays unavailable here even after Tactique is mastered, because the
        // second flag is still false.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(UshiwakamaruConfig.class).FirstAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_SECOND_ASCENSION);
        // The null check matters: List.of rejects null, so a missing registry entry yields no
        // evolutions instead of an exception.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Same inherited requirement map as the other stages.
        return defaultEvolutionRequirement();
    }
}
