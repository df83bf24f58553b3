/*
 * Stage that sets all four ascension flags and leaves isAlter false, so the shared skill list
 * includes every non-alter skill up to Sword of Promised Victory. It reads the LastAscension
 * config entry and uses the default evolution requirement. It does not override the evolution
 * methods.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altria;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AltriaConfig;

public class LastAscensionAltriaRace extends AltriaRace {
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
        return ConfigRegistry.getConfig(AltriaConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity living) {
        return this.defaultEvolutionRequirement();
    }
}
