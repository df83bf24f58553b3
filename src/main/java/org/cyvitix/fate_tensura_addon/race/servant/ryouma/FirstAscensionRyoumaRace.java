/*
 * First-ascension Ryouma stage: only the first flag is on, so RyoumaRace.stage returns 1 and Hero
 * of the Restoration joins the base three for four learnable skills. Defaults come from the
 * FirstAscension section of RyoumaConfig, and both evolution methods resolve the second-ascension
 * Ryouma race in the race registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ryouma;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.RyoumaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionRyoumaRace extends RyoumaRace {

    /**
     * Only this flag is overridden; the other three keep the false value from RyoumaRace, which is
     * what pins the stage at 1.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(RyoumaConfig.class).FirstAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_SECOND_ASCENSION);
        // A null lookup turns into an empty list.
        return (next == null) ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
