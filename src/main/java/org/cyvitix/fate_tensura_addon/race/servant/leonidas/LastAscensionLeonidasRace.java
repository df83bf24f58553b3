/*
 * Supplies the final Leonidas stage, with settings from LeonidasConfig.LastAscension. All four
 * ascension flags are on, so LeonidasRace grants all five Leonidas skills and stage() returns 4.
 * It overrides neither evolution method, so both come from the parent classes.
 */
package org.cyvitix.fate_tensura_addon.race.servant.leonidas;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.LeonidasConfig;

/**
 * Leonidas — Last ascension (Thermopylae Enomotia); final stage, no further evolution.
 */
public class LastAscensionLeonidasRace extends LeonidasRace {
    /**
     * Every earlier flag must also be true because getIntrinsicLearnable tests each one on its
     * own. Dropping one would remove that stage's skill from the final stage.
     */
    @Override public boolean isMinimumFirstAscension() { return true; }
    @Override public boolean isMinimumSecondAscension() { return true; }
    @Override public boolean isMinimumThirdAscension() { return true; }
    @Override public boolean isMinimumLastAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() { return ConfigRegistry.getConfig(LeonidasConfig.class).LastAscension; }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
