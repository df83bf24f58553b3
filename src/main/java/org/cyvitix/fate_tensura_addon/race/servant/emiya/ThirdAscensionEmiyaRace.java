/*
 * Sets up the third ascension stage. Three flags are true, so stage() returns 3, but the learnable
 * skills match the second ascension because getIntrinsicLearnable never checks the third flag.
 * Settings come from the ThirdAscension section of EmiyaConfig. Evolution leads to the
 * last-ascension race, which is looked up in the race registry by key.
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

public class ThirdAscensionEmiyaRace extends EmiyaRace {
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
        // Only stage() reads this flag, so it is all that separates this race (stage 3) from the
        // second ascension (stage 2).
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(EmiyaConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Null when the last ascension key has no registered race.
        return RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        ManasRace last_ascension = RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_LAST_ASCENSION);
        // The null check keeps List.of from throwing; an unregistered last ascension leaves no
        // next evolution.
        return (last_ascension == null ? List.of() : List.of(last_ascension));
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Stays at 2 like the second ascension; the step to 3 comes only with the last ascension.
        return 2;
    }
}
