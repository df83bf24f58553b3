/*
 * Top Altria Caster ascension. All four flags are set, so stage() gives 4 and every ascension
 * skill unlocks in its avalon or non-avalon variant. It reads the last-ascension config and
 * overrides neither evolution method, leaving both to the superclass chain.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altriacaster;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AltriaCasterConfig;

public class LastAscensionAltriaCasterRace extends AltriaCasterRace {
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
        return ConfigRegistry.getConfig(AltriaCasterConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity self) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Caster magus stage 4, the highest value among the Altria Caster races in this package.
        return 4;
    }
}
