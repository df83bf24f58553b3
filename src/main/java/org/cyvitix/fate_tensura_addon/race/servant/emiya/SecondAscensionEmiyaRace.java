/*
 * Sets up the second ascension stage. The first two flags are true, so stage() returns 2 and the
 * learnable list gains clairvoyance and the mind's-eye skill on top of the two class skills.
 * Settings come from the SecondAscension section of EmiyaConfig. Evolution leads to the
 * third-ascension race, which is looked up in the race registry by key.
 */
package org.cyvitix.fate_tensura_addon.race.servant.emiya;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EmiyaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionEmiyaRace extends EmiyaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // The lower flag must also be true because getIntrinsicLearnable tests each flag
        // separately; leaving it false would drop clairvoyance at this stage.
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(EmiyaConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Yields null when no race is registered under the third ascension key.
        return RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        ManasRace third_ascension = RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_THIRD_ASCENSION);
        // Returns an empty list when the third ascension is unregistered, since List.of rejects
        // null elements.
        return (third_ascension == null ? List.of() : List.of(third_ascension));
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Caster stage 2 is shared with the third ascension; only the last ascension raises it.
        return 2;
    }
}
