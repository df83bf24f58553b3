/*
 * Defines Caligula's third ascension: three flags are true, so the offered intrinsics are mad
 * enhancement, Imperial Privilege, Sadistic Constitution and Glory of the Past Days, with the
 * Noble Phantasm still withheld. Config comes from CaligulaConfig.ThirdAscension, and both
 * evolution methods resolve AllRaces.CALIGULA_LAST_ASCENSION, the final stage.
 */
package org.cyvitix.fate_tensura_addon.race.servant.caligula;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.CaligulaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionCaligulaRace extends CaligulaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * isMinimumLastAscension is not overridden, so CaligulaRace's false keeps Flucticulus Diana
     * out until the last ascension.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(CaligulaConfig.class).ThirdAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // May return null when the last ascension id is not registered, as the @Nullable marks.
        return RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance base, LivingEntity entity) {
        ManasRace last = RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_LAST_ASCENSION);
        // Returning an empty list on a missing registration avoids List.of(null), which throws.
        if (last == null) return List.of();
        return List.of(last);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
