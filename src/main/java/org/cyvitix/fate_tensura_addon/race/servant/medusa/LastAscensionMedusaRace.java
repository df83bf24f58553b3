/*
 * Top Medusa tier, configured from the LastAscension section of MedusaConfig.
 */
package org.cyvitix.fate_tensura_addon.race.servant.medusa;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MedusaConfig;

/**
 * Final form. Defines no further evolution targets.
 */
public class LastAscensionMedusaRace extends MedusaRace{

    /**
     * All four flags are true, so stage returns 4 and getIntrinsicLearnable adds every conditional
     * skill, ending with Bridle of Chivalry.
     */
    @Override
    public boolean isMinimumFirstAscension() { return true; }
    @Override
    public boolean isMinimumSecondAscension() { return true; }
    @Override
    public boolean isMinimumThirdAscension() { return true; }
    @Override
    public boolean isMinimumLastAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Each tier reads its own section of the shared MedusaConfig.
        return ConfigRegistry.getConfig(MedusaConfig.class).LastAscension;
    }

    /**
     * Returns the inherited default requirements; this class declares no evolution target for them
     * to gate.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
