/*
 * Defines the second Mozart ascension stage, with the first two flags turned on. It reads its
 * defaults from the SecondAscension section of MozartConfig and points evolution at the race
 * registered under MOZART_THIRD_ASCENSION. It is the first stage where the music-god skill can be
 * listed as Amadeus, and where evolveProtectionIfEligible can act.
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

public class SecondAscensionMozartRace extends MozartRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        // This flag adds Appreciation of Art to the skill list. It also lets Amadeus replace
        // Protection of the Music God once that skill is mastered or Amadeus is already learned.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Looked up on every call.
        return ConfigRegistry.getConfig(MozartConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Returns null if the key is not registered.
        return RaceAPI.getRaceRegistry()
                .get(AllRaces.MOZART_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.MOZART_THIRD_ASCENSION);
        // This gives zero or one candidate.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
    @Override
    public int casterMagusStage() {
        // Stage 2, one above the first ascension.
        return 2;
    }
}
