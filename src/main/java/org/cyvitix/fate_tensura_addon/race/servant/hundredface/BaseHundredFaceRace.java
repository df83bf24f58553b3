/*
 * Defines the stage that leaves every isMinimum flag false, so HundredFaceRace.stageOf yields 0
 * and the intrinsic skills are only the two base ones. Its settings come from the Base section of
 * HundredFaceConfig, and both evolution hooks look up the First Ascension race in the race
 * registry each time they are called.
 */
package org.cyvitix.fate_tensura_addon.race.servant.hundredface;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HundredFaceConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/** The Hundred Face line's starting stage; evolves into the First Ascension. */
public class BaseHundredFaceRace extends HundredFaceRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Looked up on every call rather than stored in this object.
        return ConfigRegistry.getConfig(HundredFaceConfig.class).Base;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.HUNDRED_FACE_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        // Resolved the same way as in getDefaultEvolution, so the default and the offered choice
        // always name the same race.
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.HUNDRED_FACE_FIRST_ASCENSION);
        // A registry miss gives an empty list, because List.of would throw a NullPointerException
        // if passed null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
