package org.cyvitix.fate_tensura_addon.race.servant.consortyu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.ConsortYuConfig;

/**
 * Consort Yu — Last Ascension.
 *
 * <p>Keeps every lower-tier intrinsic from {@link ConsortYuRace} and adds
 * Eternal Lament. This is the final form and has no further evolution.
 */
public class LastAscensionConsortYuRace extends ConsortYuRace {
    /**
     * All three flags are true here. This is the only stage that grants Eternal Lament, because
     * Third leaves the last-ascension flag false.
     */
    @Override
    public boolean isMinimumFirstAscension() { return true; }

    @Override
    public boolean isMinimumSecondAscension() { return true; }

    @Override
    public boolean isMinimumLastAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the LastAscension section of the Consort Yu config.
        return ConfigRegistry.getConfig(ConsortYuConfig.class).LastAscension;
    }

    /**
     * Same default requirement map as the earlier stages.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
