/*
 * Second link of the Tamamo chain. It sets only the first-ascension flag, which in TamamoRace adds
 * the cursed art skill to territory creation and rank E divinity and makes stage() return 1. Stats
 * come from the FirstAscension config section, and both evolution methods look up the
 * second-ascension race by key.
 */
package org.cyvitix.fate_tensura_addon.race.servant.tamamo;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.TamamoConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionTamamoRace extends TamamoRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // Divinity only rises at the second ascension, so this form still gets rank E from
        // divinity().
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(TamamoConfig.class).FirstAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_SECOND_ASCENSION);
        // Wraps the lookup so a missing second-ascension registration produces no options instead
        // of a null entry.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        return 1;
    }
}
