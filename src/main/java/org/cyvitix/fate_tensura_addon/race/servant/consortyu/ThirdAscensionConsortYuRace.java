/*
 * Defines the Third Ascension stage, between Second and Last in the evolution chain. It sets the
 * same two flags as the Second Ascension, so ConsortYuRace.getIntrinsicLearnable returns the same
 * four skills here. Eternal Lament appears only when isMinimumLastAscension is true, which
 * LastAscensionConsortYuRace sets. Stats come from the ThirdAscension section of ConsortYuConfig.
 */
package org.cyvitix.fate_tensura_addon.race.servant.consortyu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.ConsortYuConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Consort Yu — Third Ascension.
 *
 * <p>Inherits earlier-tier intrinsics via
 * {@link ConsortYuRace#isMinimumFirstAscension()} and
 * {@link ConsortYuRace#isMinimumSecondAscension()} in the overridden
 * {@code getIntrinsicLearnable}.
 */
public class ThirdAscensionConsortYuRace extends ConsortYuRace {
    @Override
    public boolean isMinimumFirstAscension() { return true; }

    @Override
    public boolean isMinimumSecondAscension() { return true; }

    /**
     * Each stage reads its own field of the ConsortYuConfig instance from ConfigRegistry, so
     * retuning this stage leaves the others unchanged.
     */
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ConsortYuConfig.class).ThirdAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity livingEntity) {
        // LastAscensionConsortYuRace overrides neither evolution method, so this is the last step
        // these classes declare.
        ManasRace last = RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_LAST_ASCENSION);
        return last == null ? List.of() : List.of(last);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
