/*
 * Third-ascension Roland stage: three of the four flags are on, so RolandRace.stage returns 3 and
 * the learnable list reaches five skills with Olifant as the first noble phantasm. Stat defaults
 * come from the ThirdAscension section of RolandConfig, and evolution leads to the last-ascension
 * race from the race registry.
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

public class ThirdAscensionRolandRace extends RolandRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * This flag alone unlocks Olifant; leaving it false would drop the stage to 2 even though the
     * earlier flags are set.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(RolandConfig.class).ThirdAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.ROLAND_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.ROLAND_LAST_ASCENSION);
        // An unregistered last-ascension race gives an empty list instead of a null entry.
        return (next == null) ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
