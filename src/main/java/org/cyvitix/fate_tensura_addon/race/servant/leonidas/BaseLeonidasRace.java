/*
 * Supplies the starting Leonidas stage. Its race settings come from the Base section of
 * LeonidasConfig, and both evolution methods point only at the first-ascension race, which is
 * looked up by key in the race registry. It overrides none of the ascension flags, so LeonidasRace
 * grants it Magic Resistance (C) alone and stage() reports 0.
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
 * Base Leonidas (base stage, no ascension bonus).
 */
public class BaseLeonidasRace extends LeonidasRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(LeonidasConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // The race is looked up on every call. The result may be null if the key is missing, which
        // the @Nullable return and the check in getNextEvolutions both allow for.
        return RaceAPI.getRaceRegistry().get(AllRaces.LEONIDAS_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.LEONIDAS_FIRST_ASCENSION);
        // A missing first-ascension race gives an empty list rather than a list that holds null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Returns the requirement map inherited from the parent race, the same call that every
        // Leonidas stage here makes.
        return defaultEvolutionRequirement();
    }
}
