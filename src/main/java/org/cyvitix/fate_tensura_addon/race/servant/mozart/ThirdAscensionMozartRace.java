/*
 * Defines the third Mozart ascension stage, with three flags turned on. It reads its defaults from
 * the ThirdAscension section of MozartConfig and points evolution at the race registered under
 * MOZART_LAST_ASCENSION. At this stage Melody of Angel can replace Appreciation of Art in the
 * list, Eine Kleine Nachtmusik is added, and evolveAppreciationIfEligible can act.
 */
package org.cyvitix.fate_tensura_addon.race.servant.mozart;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MozartConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionMozartRace extends MozartRace {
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
        // With this flag the list has four entries. For example, if both base skills are mastered,
        // the list is territory creation, Amadeus, Melody of Angel and Eine Kleine Nachtmusik.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Looked up on every call.
        return ConfigRegistry.getConfig(MozartConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Returns null if the key is not registered.
        return RaceAPI.getRaceRegistry()
                .get(AllRaces.MOZART_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.MOZART_LAST_ASCENSION);
        // This gives zero or one candidate.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
    @Override
    public int casterMagusStage() {
        // Stage 3, one below the last ascension.
        return 3;
    }
}
