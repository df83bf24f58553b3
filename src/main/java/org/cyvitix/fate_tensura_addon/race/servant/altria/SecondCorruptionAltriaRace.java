/*
 * Second stage of the alter branch. It sets the first and second corruption flags along with
 * isAlter, so the skill list holds the alter variants plus Lady of the Lake and Invisible Air. It
 * reads the SecondCorruption config entry, uses the default evolution requirement, and leads only
 * to the third corruption stage.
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

public class SecondCorruptionAltriaRace extends AltriaRace {
    @Override
    public boolean isMinimumCorruption() {
        return true;
    }

    @Override
    public boolean isMinimumSecondCorruption() {
        return true;
    }

    @Override
    public boolean isAlter() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaConfig.class).SecondCorruption;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity living) {
        // Null when the third corruption stage is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_THIRD_CORRUPTION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity living) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_THIRD_CORRUPTION);
        // An unregistered third corruption stage yields an empty list, never a list holding null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity living) {
        return this.defaultEvolutionRequirement();
    }
}
