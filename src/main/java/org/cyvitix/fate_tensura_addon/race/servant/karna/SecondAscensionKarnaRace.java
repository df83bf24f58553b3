/*
 * Describes Karna's Second Ascension, with the first two flags set so KarnaRace.stage returns 2.
 * From here evolveManaBurstIfEligible no longer returns early and can trade Mana Burst (Flame) for
 * Flash of the Sun God. getIntrinsicLearnable offers the latter once it is owned or the base skill
 * is mastered, plus Knowledge of the Deprived and Vasavi Shakti. Config comes from the
 * SecondAscension section, and evolution leads to Third Ascension.
 */
package org.cyvitix.fate_tensura_addon.race.servant.karna;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.KarnaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Second Ascension Karna: evolves into Third Ascension.
 */
public class SecondAscensionKarnaRace extends KarnaRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * Both flags must be true: getIntrinsicLearnable tests the First flag before the Second, so
     * setting only this one would skip the Mana Burst branch entirely.
     */
    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(KarnaConfig.class).SecondAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.KARNA_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.KARNA_THIRD_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
