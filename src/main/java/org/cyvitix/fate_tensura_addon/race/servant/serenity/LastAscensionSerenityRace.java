/*
 * Defines the final Serenity stage: all four ascension checks return true, so SerenityRace.stage
 * reports 4. Every stage-gated skill, including the poison-body noble phantasm, becomes learnable,
 * and evolveDance may swap a mastered dance. Stats come from the LastAscension section of the
 * Serenity config, and unlike the earlier stages it overrides neither evolution method.
 */
package org.cyvitix.fate_tensura_addon.race.servant.serenity;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.SerenityConfig;

public class LastAscensionSerenityRace extends SerenityRace {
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
        return ConfigRegistry.getConfig(SerenityConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
