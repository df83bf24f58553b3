/*
 * Defines the entry form of the Tamamo race chain. It reads its stats from the Base section of the
 * Tamamo config and points evolution at the first-ascension race in the race registry. It leaves
 * every isMinimum flag false, so TamamoRace grants only territory creation and rank E divinity,
 * and stage() reports 0.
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

public class BaseTamamoRace extends TamamoRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(TamamoConfig.class).Base;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        // Returned as-is, so this is null if the first-ascension key is not in the registry.
        return RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_FIRST_ASCENSION);
        // An unregistered next race yields an empty list rather than a list holding null.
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
