/*
 * Defines the second-ascension Heracles stage. It raises only the first-ascension check, since
 * HeraclesRace has no second-ascension flag, so its intrinsic skills match the first stage. It
 * differs by reading HeraclesConfig.SecondAscension and by evolving toward the race registered as
 * HERACLES_THIRD_ASCENSION.
 */
package org.cyvitix.fate_tensura_addon.race.servant.heracles;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HeraclesConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionHeraclesRace extends HeraclesRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(HeraclesConfig.class).SecondAscension;
    }

    /**
     * Fetched from the registry on each call, and may be null when nothing is registered under
     * that key.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.HERACLES_THIRD_ASCENSION);
    }

    /**
     * Produces an empty list instead of null when that lookup fails, and otherwise a one-element
     * list.
     */
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.HERACLES_THIRD_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return this.defaultEvolutionRequirement();
    }
}
