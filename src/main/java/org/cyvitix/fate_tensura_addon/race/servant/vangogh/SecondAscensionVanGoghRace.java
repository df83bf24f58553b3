/*
 * Stage 2 of the Van Gogh chain: with the first two ascension flags true, stage() returns 2 and
 * the intrinsic list adds Het Gele Huis on top of the first-ascension skill; config comes from the
 * SecondAscension section, and both evolution hooks resolve the third-ascension race from the
 * registry.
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

public class SecondAscensionVanGoghRace extends VanGoghRace {
    /**
     * The first flag stays true as well, because getIntrinsicLearnable tests each flag on its own;
     * without it the first-ascension skill would drop from the list even though stage() would
     * still say 2.
     */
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
        return ConfigRegistry.getConfig(VanGoghConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance storage, LivingEntity living) {
        return RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance storage, LivingEntity living) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_THIRD_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance storage, LivingEntity living) {
        return defaultEvolutionRequirement();
    }
}
