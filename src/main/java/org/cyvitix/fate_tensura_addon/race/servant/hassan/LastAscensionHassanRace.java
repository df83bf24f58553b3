/*
 * Final Hassan race with all four ascension flags true. HassanRace.stage gives 4, self
 * modification and Zabaniya become learnable, and armBound turns false.
 */
package org.cyvitix.fate_tensura_addon.race.servant.hassan;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HassanConfig;

public class LastAscensionHassanRace extends HassanRace {

    @Override
    public boolean isMinimumFirstAscension() { return true; }

    @Override
    public boolean isMinimumSecondAscension() { return true; }

    @Override
    public boolean isMinimumThirdAscension() { return true; }

    @Override
    public boolean isMinimumLastAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the LastAscension section of the registered HassanConfig.
        return ConfigRegistry.getConfig(HassanConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Uses the same default requirements as the earlier Hassan races.
        return defaultEvolutionRequirement();
    }
}
