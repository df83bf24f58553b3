/*
 * The starting Ibaraki race. It leaves every ascension flag false, so stage() reports 0. It reads
 * its settings from the Base section of IbarakiConfig, and it points evolution at the
 * first-ascension race, looked up in the race registry.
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

public class BaseIbarakiRace extends IbarakiRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(IbarakiConfig.class).Base;
    }

    /**
     * The registry lookup can give null when that key is not registered, which is why the result
     * is marked nullable.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // A null lookup becomes an empty list, so the returned list never holds a null entry.
        var ibaraki = RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_FIRST_ASCENSION);
        return ibaraki == null ? List.of() : List.of(ibaraki);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
