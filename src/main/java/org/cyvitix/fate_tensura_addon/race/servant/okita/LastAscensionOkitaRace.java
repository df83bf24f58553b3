package org.cyvitix.fate_tensura_addon.race.servant.okita;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.OkitaConfig;

/**
 * Final stage: all four flags are true. So stage() gives 4 and the learnable list adds her katanas and
 * Mumyou Sandanzuki. No evolution follows.
 */
@SuppressWarnings("unused")
public class LastAscensionOkitaRace extends OkitaRace {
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
        // Reads the LastAscension section of OkitaConfig.
        return ConfigRegistry.getConfig(OkitaConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
