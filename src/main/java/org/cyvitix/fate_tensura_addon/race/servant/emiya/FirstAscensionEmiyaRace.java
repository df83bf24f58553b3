/*
 * Sets up the first ascension stage. Only the first-ascension flag is on, so stage() returns 1 and
 * getIntrinsicLearnable adds the clairvoyance skill to the two class skills. Its settings come
 * from the FirstAscension section of EmiyaConfig. Evolution leads to the second-ascension race,
 * found in the race registry by key.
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

public class FirstAscensionEmiyaRace extends EmiyaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // This is the only flag overridden here; the second, third and last flags stay false from
        // EmiyaRace.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(EmiyaConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Returns null when the second ascension key has no registered race.
        return RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        ManasRace second_ascension = RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_SECOND_ASCENSION);
        // The guard keeps List.of from throwing on null; an unregistered next stage yields an
        // empty list.
        return (second_ascension == null ? List.of() : List.of(second_ascension));
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Caster stage stays at 1, the same as the base race, even though stage() rises from 0 to
        // 1.
        return 1;
    }
}
