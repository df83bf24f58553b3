/*
 * Second-ascension Roland stage: the first and second flags are on, so RolandRace.stage returns 2
 * and the learnable list adds Bitter Tears and Diamond Body to the two class skills, four in all.
 * Stat defaults come from the SecondAscension section of RolandConfig, and both evolution methods
 * look up the third-ascension race in the race registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.roland;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.RolandConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionRolandRace extends RolandRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(RolandConfig.class).SecondAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // Marked nullable because the registry lookup can return null; getNextEvolutions guards
        // that case while this method passes it through.
        return RaceAPI.getRaceRegistry().get(AllRaces.ROLAND_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.ROLAND_THIRD_ASCENSION);
        return (next == null) ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
