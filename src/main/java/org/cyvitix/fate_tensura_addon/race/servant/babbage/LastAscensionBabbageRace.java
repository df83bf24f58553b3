/*
 * Marks the final Babbage stage: every isMinimum flag answers true, so BabbageRace offers all
 * stage skills and may swap the Overload slot for Steam Engine Output Increase. Because stage
 * reports 4, evolve returns false and evolveOverloadIfEligible can act.
 */
package org.cyvitix.fate_tensura_addon.race.servant.babbage;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.BabbageConfig;

public class LastAscensionBabbageRace extends BabbageRace {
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
    public boolean isMinimumLastAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Looks up the registered BabbageConfig on each call and returns its LastAscension
        // section.
        return ConfigRegistry.getConfig(BabbageConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
