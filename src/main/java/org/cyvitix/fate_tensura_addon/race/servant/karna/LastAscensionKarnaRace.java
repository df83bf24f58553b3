/*
 * Describes Karna's final form, with all four isMinimum flags set so KarnaRace.stage returns 4 and
 * getIntrinsicLearnable grants every tier, including Vasavi Shakti Abide to Death. It overrides
 * neither getDefaultEvolution nor getNextEvolutions, so those come from the parent classes, and
 * its config is the LastAscension section.
 */
package org.cyvitix.fate_tensura_addon.race.servant.karna;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.KarnaConfig;

/**
 * Last Ascension Karna: the final form, with no further evolution.
 */
public class LastAscensionKarnaRace extends KarnaRace {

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
     * Among the forms here, only this one sets the last flag, which KarnaRace.stage checks first.
     */
    @Override
    public boolean isMinimumLastAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(KarnaConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
