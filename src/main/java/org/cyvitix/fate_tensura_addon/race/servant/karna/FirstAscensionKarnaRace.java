/*
 * Describes Karna's First Ascension, where only isMinimumFirstAscension is true, so
 * KarnaRace.stage returns 1. At this stage getIntrinsicLearnable adds Mana Burst (Flame) to the
 * common skills, and always that skill rather than Flash of the Sun God, because the swap also
 * needs the Second Ascension flag. Config is read from the FirstAscension section, and evolution
 * points to the Second Ascension race.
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
 * First Ascension Karna: evolves into Second Ascension.
 */
public class FirstAscensionKarnaRace extends KarnaRace {

    /**
     * Setting this flag is what opens the Mana Burst branch in getIntrinsicLearnable, while the
     * other three flags stay false.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(KarnaConfig.class).FirstAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.KARNA_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.KARNA_SECOND_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
