/*
 * Final Roland stage: all four ascension flags are true, so RolandRace.stage returns 4 and the
 * learnable list holds all seven skills, from the class skills to both Durandal noble phantasms.
 * Defaults come from the LastAscension section of RolandConfig, and no evolution methods are
 * overridden here, so the evolution targets are inherited.
 */
package org.cyvitix.fate_tensura_addon.race.servant.roland;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.RolandConfig;

public class LastAscensionRolandRace extends RolandRace {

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
        return ConfigRegistry.getConfig(RolandConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
