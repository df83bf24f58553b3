/*
 * The first-ascension Ibaraki race. It turns on only the first ascension flag, so stage() reports
 * 1 and the learnable list gains ONI_KIND_DEMON on top of MAD_ENHANCEMENT. Its settings come from
 * the FirstAscension section of IbarakiConfig. Both evolution methods resolve the second-ascension
 * race from the registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ibaraki;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.IbarakiConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionIbarakiRace extends IbarakiRace {
    /**
     * Only this flag is overridden, so the second, third and last flags stay false as inherited
     * from IbarakiRace.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(IbarakiConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // An unregistered key gives an empty list instead of a list that contains null.
        var ibaraki = RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_SECOND_ASCENSION);
        return ibaraki == null ? List.of() : List.of(ibaraki);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
