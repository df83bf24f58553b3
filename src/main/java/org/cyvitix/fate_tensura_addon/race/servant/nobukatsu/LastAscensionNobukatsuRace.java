/*
 * Marks the final Nobukatsu stage by returning true from all four ascension flags and reading the
 * LastAscension section of NobukatsuConfig. Unlike the Base and first stages, it overrides no
 * evolution method.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nobukatsu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.NobukatsuConfig;

/**
 * Final stage: all four flags are true, so the learnable list adds Manjusaka. No evolution follows.
 */
@SuppressWarnings("unused")
public class LastAscensionNobukatsuRace extends NobukatsuRace {
    /**
     * All four flags return true, so this final stage also counts as having passed every earlier
     * ascension.
     */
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
        // Reads the LastAscension section of NobukatsuConfig.
        return ConfigRegistry.getConfig(NobukatsuConfig.class).LastAscension;
    }

    /**
     * Returns the inherited default requirements even though no evolution follows this stage.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
