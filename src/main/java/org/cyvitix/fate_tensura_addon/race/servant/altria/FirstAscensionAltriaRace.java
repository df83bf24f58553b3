/*
 * First stage of the ascension branch. It sets only the first-ascension flag, so the shared skill
 * list adds Mana Burst (or its evolved form) to the three base skills. It reads the FirstAscension
 * config entry, uses the default evolution requirement, and leads only to the second ascension.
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

public class FirstAscensionAltriaRace extends AltriaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity living) {
        // Null when the second ascension is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity living) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_SECOND_ASCENSION);
        // An unregistered second ascension yields an empty list rather than a list holding null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity living) {
        return this.defaultEvolutionRequirement();
    }
}
