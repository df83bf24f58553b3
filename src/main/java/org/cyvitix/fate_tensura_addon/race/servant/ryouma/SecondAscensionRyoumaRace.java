/*
 * Second-ascension Ryouma stage: the first two flags are on, so RyoumaRace.stage returns 2 and the
 * learnable list reaches five skills, adding Hero of the Restoration and Charisma at rank C+ to
 * the base three. Defaults come from the SecondAscension section of RyoumaConfig, and evolution
 * resolves the third-ascension Ryouma race through the race registry.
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

public class SecondAscensionRyoumaRace extends RyoumaRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(RyoumaConfig.class).SecondAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // May return null when the registry lookup finds nothing, which the nullable marker
        // signals; getNextEvolutions converts the same case into an empty list.
        return RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.RYOUMA_THIRD_ASCENSION);
        return (next == null) ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
