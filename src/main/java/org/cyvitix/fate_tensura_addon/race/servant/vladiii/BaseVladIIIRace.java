/*
 * Defines the starting stage of the non-berserker Vlad III line. Its stats come from the Base
 * entry of VladIIIConfig, and it evolves only into the VLAD_III_FIRST_ASCENSION race. It
 * transforms into the VLAD_III_BERSERKER_BASE race, and BerserkerBaseVladIIIRace names
 * VLAD_III_BASE in return. Every target is looked up by key in the race registry on each call, so
 * no result is held between calls.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vladiii;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.VladIIIConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Base (non-berserker) Vlad III path.
 */
public class BaseVladIIIRace extends VladIIIRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VladIIIConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        // Uses the same key as getNextEvolutions, so the default choice is also the sole listed
        // option. It is null when that key has no registered race.
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_FIRST_ASCENSION);
        // List.of throws on a null element, so an unregistered key yields an empty list instead of
        // an exception.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity player) {
        // Passes the parent's default requirement map through unchanged, unlike the last
        // ascensions, which reweight it.
        return defaultEvolutionRequirement();
    }

    @Override
    public @Nullable ManasRace getTransformedRace() {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_BASE);
    }
}
