/*
 * Final Tamamo form. All four isMinimum flags are true, so TamamoRace grants every skill including
 * the eightfold blessings noble phantasm, divinity() returns rank A and stage() returns 4. Stats
 * come from the LastAscension config section.
 */
package org.cyvitix.fate_tensura_addon.race.servant.tamamo;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.TamamoConfig;

public class LastAscensionTamamoRace extends TamamoRace {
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

    /**
     * This flag alone decides rank A divinity and the noble phantasm, since divinity() tests it
     * first and the skill list adds the eightfold blessings only when it is set.
     */
    @Override
    public boolean isMinimumLastAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(TamamoConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        return 4;
    }
}
