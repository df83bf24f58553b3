/*
 * Defines the entry stage of the Medb race chain: it reads its stats from the Base section of
 * MedbConfig, offers the first-ascension race as its one evolution, and uses the default evolution
 * requirement. All four ascension flags stay false as inherited from MedbRace, so MedbRace.stage
 * reports 0 and getIntrinsicLearnable lists only Magic Resistance B, Medb Riding and whatever
 * unlocked returns.
 */
package org.cyvitix.fate_tensura_addon.race.servant.medb;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MedbConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseMedbRace extends MedbRace {
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MedbConfig.class).Base;
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity entity) {
        // This is the same registry lookup as in getNextEvolutions, and the result may be null,
        // which that method guards against.
        return RaceAPI.getRaceRegistry().get(AllRaces.MEDB_FIRST_ASCENSION);
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity entity) {
        ManasRace evolution = RaceAPI.getRaceRegistry().get(AllRaces.MEDB_FIRST_ASCENSION);
        // A null lookup yields an empty list rather than a list holding null.
        return evolution == null ? List.of() : List.of(evolution);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity entity) {
        return this.defaultEvolutionRequirement();
    }
}
