/*
 * Defines the final Heracles stage. All three ascension checks of HeraclesRace answer true, so its
 * intrinsic list includes GOD_HAND alongside every earlier skill. Its stats come from
 * HeraclesConfig.LastAscension.
 */
package org.cyvitix.fate_tensura_addon.race.servant.heracles;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HeraclesConfig;

/**
 * Unlike the earlier Heracles stages, it declares no default-evolution or next-evolution lookup of
 * its own.
 */
public class LastAscensionHeraclesRace extends HeraclesRace {
    @Override
    public boolean isMinimumFirstAscension() {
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
        return ConfigRegistry.getConfig(HeraclesConfig.class).LastAscension;
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return this.defaultEvolutionRequirement();
    }
}
