/*
 * Defines the second ascension of the plain Vlad III line, with stats from the SecondAscension
 * config entry. It evolves only into VLAD_III_THIRD_ASCENSION and keeps the parent's default
 * evolution requirements. It transforms into VLAD_III_BERSERKER_SECOND_ASCENSION, and
 * BerserkerSecondAscensionVladIIIRace names VLAD_III_SECOND_ASCENSION in return.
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

public class SecondAscensionVladIIIRace extends VladIIIRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // The first and second flags are both set, the second one further down. The third and last
        // flags keep the parent's values.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VladIIIConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        // Same registry key as getNextEvolutions, so the default and the only option agree. It may
        // be null.
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_THIRD_ASCENSION);
        // Gives an empty list when the third-ascension key has no registered race, since List.of
        // rejects null elements.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity player) {
        return defaultEvolutionRequirement();
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public @Nullable ManasRace getTransformedRace() {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_SECOND_ASCENSION);
    }
}
