/*
 * Defines the final Medb stage: all four ascension flags are true, so MedbRace.stage returns 4,
 * and its stats come from the LastAscension section of MedbConfig. It overrides neither
 * getDefaultEvolution nor getNextEvolutions, so it names no next race itself.
 */
package org.cyvitix.fate_tensura_addon.race.servant.medb;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MedbConfig;

public class LastAscensionMedbRace extends MedbRace {
    public boolean isMinimumFirstAscension() {
        return true;
    }

    public boolean isMinimumSecondAscension() {
        return true;
    }

    public boolean isMinimumThirdAscension() {
        return true;
    }

    /**
     * This flag makes unlocked offer the Chariot and Nameless Warrior skills and, with their
     * relics, the Circlet and Spiral Sword ones.
     */
    public boolean isMinimumLastAscension() {
        return true;
    }

    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MedbConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity entity) {
        return this.defaultEvolutionRequirement();
    }
}
