/*
 * Defines the first ascension stage of the Mozart race chain. It turns on only the first-ascension
 * flag, reads its defaults from the FirstAscension section of MozartConfig, and points evolution
 * at the race registered under MOZART_SECOND_ASCENSION. The evolution requirements are the
 * inherited defaults.
 */
package org.cyvitix.fate_tensura_addon.race.servant.mozart;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MozartConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionMozartRace extends MozartRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // With only this flag on, the inherited skill list has two entries: territory creation and
        // Protection of the Music God. Amadeus is never shown at this stage, because the
        // second-ascension check fails before any mastery lookup.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Looked up on every call, so no config value is held here.
        return ConfigRegistry.getConfig(MozartConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Returns null if the key is not registered.
        return RaceAPI.getRaceRegistry()
                .get(AllRaces.MOZART_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.MOZART_SECOND_ASCENSION);
        // This gives zero or one candidate, never a list holding null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
    @Override
    public int casterMagusStage() {
        // Keeps the same stage value as the base race.
        return 1;
    }
}
