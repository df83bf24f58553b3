/*
 * Sets up the entry stage of the Emiya race chain. It turns on no ascension flags, so
 * EmiyaRace.stage returns 0 and getIntrinsicLearnable offers only the two fixed class skills. Its
 * settings come from the Base section of EmiyaConfig. Evolution points to the first-ascension
 * race, which is looked up in the race registry by key on each call.
 */
package org.cyvitix.fate_tensura_addon.race.servant.emiya;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EmiyaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseEmiyaRace extends EmiyaRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(EmiyaConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // The registry lookup can yield null when the key is not registered, and the nullable
        // return passes that null on unchanged.
        return RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        ManasRace first_ascension = RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_FIRST_ASCENSION);
        // The null check matters because List.of throws on a null element. An unregistered first
        // ascension therefore gives an empty list instead of an exception.
        return (first_ascension == null ? List.of() : List.of(first_ascension));
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Uses the requirement map built by the inherited defaultEvolutionRequirement; every stage
        // shown here does the same.
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // The base and first-ascension races share caster stage 1, even though stage() gives 0
        // here and 1 there.
        return 1;
    }
}
