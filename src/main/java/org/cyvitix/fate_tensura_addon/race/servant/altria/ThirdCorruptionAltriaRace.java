/*
 * Sets up the Altria race at its third corruption stage. Every corruption flag up to the third
 * reports true, and the race is marked as an alter form. Its settings come from the
 * ThirdCorruption block of the registered Altria config. Its only evolution is the last corruption
 * race, looked up in the race registry, and its evolution requirements use the inherited defaults.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altria;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AltriaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdCorruptionAltriaRace extends AltriaRace {

    @Override
    public boolean isMinimumCorruption() {
        return true;
    }

    @Override
    public boolean isMinimumSecondCorruption() {
        return true;
    }

    @Override
    public boolean isMinimumThirdCorruption() {
        return true;
    }

    @Override
    public boolean isAlter() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaConfig.class).ThirdCorruption;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_LAST_CORRUPTION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_LAST_CORRUPTION);
        // If the last corruption race is not registered, the list is empty, so this stage offers
        // no evolution instead of holding a null entry.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // The inherited default requirements apply, so this stage adds no conditions of its own.
        return defaultEvolutionRequirement();
    }
}
