/*
 * Defines Karna's starting form, which overrides none of the isMinimum flags, so KarnaRace.stage
 * reports 0 and getIntrinsicLearnable grants only the skills common to every form. Its config
 * comes from the Base section of KarnaConfig, and both evolution methods look up the First
 * Ascension race in the race registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.karna;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.KarnaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/** Base Karna: the starting form; evolves into First Ascension. */
public class BaseKarnaRace extends KarnaRace {

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(KarnaConfig.class).Base;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.KARNA_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.KARNA_FIRST_ASCENSION);
        // A null lookup yields an empty list, so callers see no next form rather than a list
        // holding null.
        return next == null ? List.of() : List.of(next);
    }

    /**
     * Delegates to the inherited default requirement map.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
