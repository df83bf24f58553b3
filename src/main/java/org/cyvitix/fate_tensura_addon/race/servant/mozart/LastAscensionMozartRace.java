/*
 * Defines the final Mozart stage, where every ascension flag is on. It reads its defaults from the
 * LastAscension section of MozartConfig and returns stage 4. It does not override the evolution
 * lookups, so those come from the parent classes.
 */
package org.cyvitix.fate_tensura_addon.race.servant.mozart;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MozartConfig;

public class LastAscensionMozartRace extends MozartRace {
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
        // With all four flags true, the inherited list has five entries. These are territory
        // creation, Amadeus or its base skill, Melody of Angel or its base skill, Eine Kleine
        // Nachtmusik, and Requiem for Death.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MozartConfig.class).LastAscension;
    }


    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // The highest stage value in the chain.
        return 4;
    }
}
