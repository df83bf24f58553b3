/*
 * Defines the second Enkidu ascension. The first and second flags are set, so EnkiduRace.stage
 * gives 2 and the skill list adds PRESENCE_DETECTION and AGE_OF_BABYLON. Stats come from the
 * SecondAscension config section, and the race evolves into the registered third-ascension race.
 */
package org.cyvitix.fate_tensura_addon.race.servant.enkidu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EnkiduConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class SecondAscensionEnkiduRace extends EnkiduRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(EnkiduConfig.class).SecondAscension;
    }

    /**
     * The race is looked up in the registry on every call, so this is null when nothing is
     * registered under the third-ascension key.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.ENKIDU_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.ENKIDU_THIRD_ASCENSION);
        // If that race is not registered, the method returns an empty list rather than passing
        // null to List.of, which would throw.
        if (race == null) return List.of();
        return List.of(race);
    }

    /**
     * Delegates to the inherited default requirements and ignores the instance and entity.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
