/*
 * Defines the starting stage of the berserker Vlad III line, with stats from the BerserkerBase
 * config entry. It advances only to the VLAD_III_BERSERKER_FIRST_ASCENSION race and keeps the
 * parent's default requirements. It transforms into VLAD_III_BASE, and BaseVladIIIRace names
 * VLAD_III_BERSERKER_BASE in return. Its learnable skills come from BerserkerVladIIIRace, gated by
 * ascension flags this class does not override.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vladiii;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.VladIIIConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BerserkerBaseVladIIIRace extends BerserkerVladIIIRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VladIIIConfig.class).BerserkerBase;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        // Reads the same registry key as getNextEvolutions, so the default and the only option
        // agree. The result may be null.
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_FIRST_ASCENSION);
        // A null registry lookup becomes an empty list, because List.of cannot hold null.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity player) {
        return defaultEvolutionRequirement();
    }

    @Override
    public @Nullable ManasRace getTransformedRace() {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BASE);
    }
}
