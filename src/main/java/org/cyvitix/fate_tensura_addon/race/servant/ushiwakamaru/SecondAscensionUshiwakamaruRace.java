/*
 * Sets up the second ascension stage, configured from the SecondAscension section of
 * UshiwakamaruConfig, which evolves into the third-ascension race. The first and second flags are
 * on, so stage returns 2. Stage 2 is the threshold evolveTactiqueIfEligible checks before
 * replacing Tactique with Tengu Art of War.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.UshiwakamaruConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionUshiwakamaruRace extends UshiwakamaruRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        // Once this flag is set, getIntrinsicLearnable lists Tengu Art of War instead of Tactique
        // if the entity owns Tengu or has mastered Tactique.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(UshiwakamaruConfig.class).SecondAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_THIRD_ASCENSION);
        // List.of cannot hold null, so an unregistered third-ascension id gives an empty list.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Requirements match every other stage's inherited default.
        return defaultEvolutionRequirement();
    }
}
