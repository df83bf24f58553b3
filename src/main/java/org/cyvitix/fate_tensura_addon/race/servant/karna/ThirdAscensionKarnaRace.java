/*
 * Describes Karna's Third Ascension, with the first three flags set so KarnaRace.stage returns 3.
 * That stage adds Uncrowned Arms Mastery and Brahmastra to the learnable list. It is also the
 * lowest stage at which isServantHidden can return true, which further needs Kavacha and Kundala
 * unworn and Vasavi Shakti not held. Config is the ThirdAscension section, and both evolution
 * methods resolve the Last Ascension race from the registry.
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
 * Third Ascension Karna: evolves into Last Ascension. Its skills come from the shared
 * {@link KarnaRace} ladder.
 */
public class ThirdAscensionKarnaRace extends KarnaRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(KarnaConfig.class).ThirdAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.KARNA_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.KARNA_LAST_ASCENSION);
        // When the Last Ascension lookup returns null, this gives an empty list, never a list
        // containing null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
