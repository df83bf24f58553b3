/*
 * Third step of the Medusa chain, configured from the SecondAscension section of MedusaConfig and
 * evolving into the third ascension race from the registry. From this tier on,
 * MedusaRace.evolveMonstrousStrengthIfEligible acts, because stage returns 2 or more.
 */
package org.cyvitix.fate_tensura_addon.race.servant.medusa;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MedusaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Second-tier Medusa form.
 */
public class SecondAscensionMedusaRace extends MedusaRace{

    @Override
    public boolean isMinimumFirstAscension() { return true; }

    /**
     * With this flag true, the learnable list adds Blood Fort Andromeda and swaps Monstrous
     * Strength for Monstrous Snake Transformation once the entity already knows the snake skill or
     * has mastered Monstrous Strength; otherwise Monstrous Strength is still offered.
     */
    @Override
    public boolean isMinimumSecondAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MedusaConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_THIRD_ASCENSION);
        // Empty when the target race is not registered.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
