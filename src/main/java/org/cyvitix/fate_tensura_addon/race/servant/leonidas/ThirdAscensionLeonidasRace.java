/*
 * Supplies the third Leonidas ascension, with settings from LeonidasConfig.ThirdAscension and the
 * last-ascension race as its only next step. With the first three flags on, LeonidasRace grants
 * Magic Resistance (C), Pride of the Rearguard, the second-stage skill chosen by Defiance
 * ownership, and Warrior's War Cry. stage() returns 3, because the last flag stays false.
 */
package org.cyvitix.fate_tensura_addon.race.servant.leonidas;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.LeonidasConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Leonidas — Third ascension (Warrior's War Cry).
 */
public class ThirdAscensionLeonidasRace extends LeonidasRace {
    /**
     * All three earlier flags must be true, since getIntrinsicLearnable adds each stage's skill
     * only when its own flag is set.
     */
    @Override public boolean isMinimumFirstAscension() { return true; }
    @Override public boolean isMinimumSecondAscension() { return true; }
    @Override public boolean isMinimumThirdAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() { return ConfigRegistry.getConfig(LeonidasConfig.class).ThirdAscension; }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // The race is looked up by key on each call and may be null if the last-ascension key is
        // not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.LEONIDAS_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.LEONIDAS_LAST_ASCENSION);
        // An unregistered last-ascension race gives an empty list rather than a list holding null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Uses the same inherited requirement map as every other Leonidas stage.
        return defaultEvolutionRequirement();
    }
}
