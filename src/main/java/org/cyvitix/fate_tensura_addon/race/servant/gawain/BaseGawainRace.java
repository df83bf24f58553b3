/*
 * Defines the starting Gawain race. Its stats come from the Base section of the Gawain config, and
 * it evolves into the registered first-ascension race. All four ascension flags keep the false
 * defaults from GawainRace, so GawainRace.stage reports 0 and only the three skills every stage
 * gets are learnable.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gawain;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.GawainConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class BaseGawainRace extends GawainRace {

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(GawainConfig.class).Base;
    }

    /**
     * The race is looked up in the registry on every call, so this returns null if no race is
     * registered under the first-ascension key.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.GAWAIN_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.GAWAIN_FIRST_ASCENSION);
        // If the lookup fails, the method returns an empty list rather than calling List.of(null),
        // which would throw.
        if (race == null) return List.of();
        return List.of(race);
    }

    /**
     * Delegates to the inherited default requirement map and reads neither argument.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
