/*
 * Base stage of the Ryouma servant race: every ascension flag stays false, so RyoumaRace.stage
 * returns 0 and the learnable list already holds three skills, the two class skills plus the Oryou
 * noble phantasm. Stat defaults come from the Base section of RyoumaConfig, and evolution points
 * to the first-ascension Ryouma race from the race registry.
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

public class BaseRyoumaRace extends RyoumaRace {

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(RyoumaConfig.class).Base;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_FIRST_ASCENSION);
        // When the registry has no such race the list is empty, never a list holding null.
        return (next == null) ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }

}
