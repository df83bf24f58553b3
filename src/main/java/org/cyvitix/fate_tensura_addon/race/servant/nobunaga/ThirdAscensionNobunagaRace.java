/*
 * Defines the third ascension Nobunaga stage, which uses the ThirdAscension config section and
 * leads to the last ascension race fetched from the race registry. Three flags are raised, so the
 * learnable list gains Charisma B- and Three Line Formation. The Strategy slot becomes Nobunaga
 * Tactic once Tactic is held or Strategy is mastered.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nobunaga;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.NobunagaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionNobunagaRace extends NobunagaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * This is the lowest stage at which evolveStrategyIfEligible acts, replacing a held Strategy
     * with Nobunaga Tactic.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(NobunagaConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        // Returns an empty list, rather than a list holding null, when the last ascension key has
        // no registry entry.
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_LAST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
