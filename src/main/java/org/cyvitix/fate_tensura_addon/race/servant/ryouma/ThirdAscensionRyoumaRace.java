/*
 * Sets up the third-ascension stage of the Ryouma servant race. It overrides the first three
 * ascension checks to return true and takes its stats from the ThirdAscension entry of the Ryouma
 * config. It offers exactly one evolution, the last-ascension Ryouma race fetched from the race
 * registry by key.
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

public class ThirdAscensionRyoumaRace extends RyoumaRace {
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
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig(){
        return ConfigRegistry.getConfig(RyoumaConfig.class).ThirdAscension;
    }

    /**
     * Returns null when the last-ascension key has no registry entry, which the nullable
     * annotation allows.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity player) {
        return RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity player){
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_LAST_ASCENSION);

        // List.of rejects null elements, so this guard is needed; an unregistered target gives an
        // empty list and no evolution is offered.
        if (next == null) return List.of();
        return List.of(next);
    }

    /**
     * Reuses the inherited default requirement map with no stage-specific entries.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
