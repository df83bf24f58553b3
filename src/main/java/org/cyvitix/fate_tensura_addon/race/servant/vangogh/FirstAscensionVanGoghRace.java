/*
 * Stage 1 of the Van Gogh chain: raising the first ascension flag makes stage() return 1 and adds
 * the imaginary-number fine arts skill to the intrinsic list, settings come from the
 * FirstAscension section of the Van Gogh config, and both evolution hooks lead to the
 * second-ascension race.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vangogh;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.VanGoghConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionVanGoghRace extends VanGoghRace {
    /**
     * Only this flag is raised; the later flags keep the base class's false, which is what stops
     * stage() at 1.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VanGoghConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance storage, LivingEntity living) {
        return RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance storage, LivingEntity living) {
        // A null registry result becomes an empty list.
        var next = RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_SECOND_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance storage, LivingEntity living) {
        return defaultEvolutionRequirement();
    }
}
