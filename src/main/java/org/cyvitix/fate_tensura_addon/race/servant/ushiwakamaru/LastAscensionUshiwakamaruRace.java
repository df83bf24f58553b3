/*
 * Sets up the final Ushiwakamaru stage, configured from the LastAscension section of
 * UshiwakamaruConfig. All four flags are true, so stage returns 4. It overrides neither
 * getDefaultEvolution nor getNextEvolutions, so whatever the superclass returns decides what
 * follows.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.UshiwakamaruConfig;

public class LastAscensionUshiwakamaruRace extends UshiwakamaruRace {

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
        // evolveSwallowIfEligible needs stage 4 to swap Feat of the Swallow for Lightning Speed.
        // getIntrinsicLearnable also needs this flag before it offers Lightning Speed.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Stage stats come from the LastAscension config section.
        return ConfigRegistry.getConfig(UshiwakamaruConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
