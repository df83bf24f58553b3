/*
 * Stage that sets all four corruption flags and isAlter, so the shared skill list holds every
 * alter variant, ending with Excalibur Morgan's Sword of Promised Victory form. It reads the
 * LastCorruption config entry and uses the default evolution requirement. It does not override the
 * evolution methods.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altria;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AltriaConfig;

public class LastCorruptionAltriaRace extends AltriaRace {
    @Override
    public boolean isMinimumCorruption() {
        return true;
    }

    @Override
    public boolean isMinimumSecondCorruption() {
        return true;
    }

    @Override
    public boolean isMinimumThirdCorruption() {
        return true;
    }

    @Override
    public boolean isMinimumLastCorruption() {
        return true;
    }

    @Override
    public boolean isAlter() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaConfig.class).LastCorruption;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity living) {
        return this.defaultEvolutionRequirement();
    }
}
