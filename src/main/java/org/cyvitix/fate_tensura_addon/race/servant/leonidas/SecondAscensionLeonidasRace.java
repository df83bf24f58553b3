/*
 * Supplies the second Leonidas ascension, with settings from LeonidasConfig.SecondAscension and
 * the third-ascension race as its only next step. With the first two flags on, LeonidasRace grants
 * Magic Resistance (C), Pride of the Rearguard, and Leonidas' Battle Continuation or Defiance of
 * the 300, depending on which the entity already owns. stage() returns 2.
 */
package org.cyvitix.fate_tensura_addon.race.servant.leonidas;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.LeonidasConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Leonidas — Second ascension (Leonidas' Battle Continuation, or Defiance of the 300 if already owned).
 */
public class SecondAscensionLeonidasRace extends LeonidasRace {
    /**
     * The first flag stays on so Pride of the Rearguard is still granted at this stage; without
     * it, the skill would be lost on evolving.
     */
    @Override public boolean isMinimumFirstAscension() { return true; }
    @Override public boolean isMinimumSecondAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() { return ConfigRegistry.getConfig(LeonidasConfig.class).SecondAscension; }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // The race is looked up by key on each call and may be null when the third-ascension key
        // is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.LEONIDAS_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.LEONIDAS_THIRD_ASCENSION);
        // A null lookup yields an empty list, so callers never receive a list that contains null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Uses the same inherited requirement map as every other Leonidas stage.
        return defaultEvolutionRequirement();
    }
}
