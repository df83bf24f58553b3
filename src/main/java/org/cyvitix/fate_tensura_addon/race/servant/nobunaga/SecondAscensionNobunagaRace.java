/*
 * Defines the second ascension Nobunaga stage, which draws its stats from the SecondAscension
 * config section and leads to the third ascension race from the race registry. With the first two
 * flags raised, NobunagaRace offers five skills here: the three base ones, Unifying the Nation by
 * Force, and Strategy. Strategy is offered because Nobunaga Tactic also needs the third ascension
 * flag.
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

public class SecondAscensionNobunagaRace extends NobunagaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * This flag opens the Strategy slot, but the third flag stays false, so the slot cannot hold
     * Nobunaga Tactic at this stage even when Strategy is mastered.
     */
    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(NobunagaConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_THIRD_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
