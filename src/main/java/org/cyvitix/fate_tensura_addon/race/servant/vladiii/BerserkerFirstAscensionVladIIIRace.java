/*
 * Defines the first ascension of the berserker Vlad III line, with stats from the
 * BerserkerFirstAscension config entry. The berserker second ascension is both its default and its
 * only next evolution, and evolution requirements are the parent defaults unchanged. It transforms
 * into VLAD_III_FIRST_ASCENSION, and FirstAscensionVladIIIRace names
 * VLAD_III_BERSERKER_FIRST_ASCENSION in return.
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

public class BerserkerFirstAscensionVladIIIRace extends BerserkerVladIIIRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // getIntrinsicLearnable in BerserkerVladIIIRace tests only the second, third and last
        // flags, so setting this flag by itself adds no skill to that list.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VladIIIConfig.class).BerserkerFirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        // Same key as getNextEvolutions below. The result is null when nothing is registered under
        // it.
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_SECOND_ASCENSION);
        // Guarded because List.of throws on a null element, so an unregistered key gives an empty
        // list.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity player) {
        return defaultEvolutionRequirement();
    }

    @Override
    public @Nullable ManasRace getTransformedRace() {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_FIRST_ASCENSION);
    }
}
