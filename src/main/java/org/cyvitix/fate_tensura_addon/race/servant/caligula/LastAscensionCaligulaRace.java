/*
 * Defines Caligula's final stage: all four flags are true, so CaligulaRace offers every tiered
 * skill plus the Noble Phantasm Flucticulus Diana, and the config comes from
 * CaligulaConfig.LastAscension.
 */
package org.cyvitix.fate_tensura_addon.race.servant.caligula;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.CaligulaConfig;

public class LastAscensionCaligulaRace extends CaligulaRace {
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
        // This flag is the one that unlocks the Noble Phantasm; the three before it must also be
        // true so the earlier tier skills stay offered.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(CaligulaConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
