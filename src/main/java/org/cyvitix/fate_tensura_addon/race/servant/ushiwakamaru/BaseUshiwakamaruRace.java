/*
 * Sets up the starting stage of the Ushiwakamaru race line. Its settings come from the Base
 * section of UshiwakamaruConfig, and evolution points at the first-ascension race looked up in the
 * race registry. All four isMinimum flags keep their false defaults, so UshiwakamaruRace.stage
 * reports 0 and getIntrinsicLearnable offers only the skills it adds at every stage.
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

public class BaseUshiwakamaruRace extends UshiwakamaruRace {

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(UshiwakamaruConfig.class).Base;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // The registry lookup can give null when the id is not registered, which the @Nullable
        // contract allows.
        return RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_FIRST_ASCENSION);
        // List.of throws on a null element, so an unregistered next race must become an empty
        // list.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Uses the inherited default requirement map unchanged.
        return defaultEvolutionRequirement();
    }
}
