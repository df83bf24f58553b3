/*
 * Defines the final Enkidu ascension. All four flags are true, so EnkiduRace.stage returns 4 and
 * the skill list holds every extra, ending with ENUMA_ELISH. Stats come from the LastAscension
 * config section, and the class defines no evolution lookup of its own.
 */
package org.cyvitix.fate_tensura_addon.race.servant.enkidu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EnkiduConfig;

@SuppressWarnings("unused")
public class LastAscensionEnkiduRace extends EnkiduRace {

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
        return ConfigRegistry.getConfig(EnkiduConfig.class).LastAscension;
    }

    /**
     * Returns the inherited default requirements and ignores both arguments.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
