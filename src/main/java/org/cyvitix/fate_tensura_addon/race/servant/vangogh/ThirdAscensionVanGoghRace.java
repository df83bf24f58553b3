/*
 * Stage 3 of the Van Gogh chain: three ascension flags are true, so stage() returns 3 and the
 * intrinsic list gains, besides the earlier skills, either shadow of longing or soul of water
 * channels depending on hasShadow; settings come from the ThirdAscension config section and both
 * evolution hooks lead to the last-ascension race.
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

public class ThirdAscensionVanGoghRace extends VanGoghRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * At this stage hasShadow is true only when shadow of longing is already learned, because its
     * mastered-soul branch also needs the last ascension flag, which stays false here.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VanGoghConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance storage, LivingEntity living) {
        return RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance storage, LivingEntity living) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_LAST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance storage, LivingEntity living) {
        return defaultEvolutionRequirement();
    }
}
