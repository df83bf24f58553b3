/*
 * Defines stage 4, the end of the Hundred Face line: all four flags return true, so stageOf
 * returns 4 and skills(4) yields all six intrinsic skills. Its settings come from the
 * LastAscension section of HundredFaceConfig.
 */
package org.cyvitix.fate_tensura_addon.race.servant.hundredface;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HundredFaceConfig;

/** The Hundred Face line's final stage; it has no further evolution. */
public class LastAscensionHundredFaceRace extends HundredFaceRace {
    @Override
    public boolean isMinimumFirstAscension() { return true; }

    @Override
    public boolean isMinimumSecondAscension() { return true; }

    @Override
    public boolean isMinimumThirdAscension() { return true; }

    /**
     * stageOf tests this flag first, so it alone decides the stage. The lower three flags are also
     * true so that direct calls such as isMinimumFirstAscension pass as well.
     */
    @Override
    public boolean isMinimumLastAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(HundredFaceConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
