/*
 * The second-ascension Ibaraki race. Its first and second flags are on, so stage() reports 2. The
 * learnable list then holds MAD_ENHANCEMENT, ONI_KIND_DEMON, and either DISENGAGE or
 * ONI_OF_OOE_RIOT. Its settings come from the SecondAscension section of IbarakiConfig, and
 * evolution resolves the third-ascension race from the registry.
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

public class SecondAscensionIbarakiRace extends IbarakiRace {
    /**
     * The lower flag is set as well because IbarakiRace checks each flag on its own; leaving it
     * false would drop ONI_KIND_DEMON from the list.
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
        return ConfigRegistry.getConfig(IbarakiConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // An unregistered key yields an empty list.
        var ibaraki = RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_THIRD_ASCENSION);
        return ibaraki == null ? List.of() : List.of(ibaraki);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

}
