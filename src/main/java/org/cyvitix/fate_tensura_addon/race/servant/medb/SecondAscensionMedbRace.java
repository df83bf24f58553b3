/*
 * Defines the third stage of the Medb chain: it switches on the first and second ascension flags,
 * reads its stats from the SecondAscension section of MedbConfig and offers the third-ascension
 * race as its one evolution. At this stage getIntrinsicLearnable can list Queen Substance in place
 * of Golden Rule body, and onMastered makes that swap. Charisma B is added but cannot yet upgrade,
 * since that needs the third-ascension flag.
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

public class SecondAscensionMedbRace extends MedbRace {
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * With this flag, MedbRace.stage returns 2 and Charisma B joins the learnable list.
     */
    public boolean isMinimumSecondAscension() {
        return true;
    }

    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MedbConfig.class).SecondAscension;
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.MEDB_THIRD_ASCENSION);
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity entity) {
        ManasRace evolution = RaceAPI.getRaceRegistry().get(AllRaces.MEDB_THIRD_ASCENSION);
        // A next race that is missing from the registry gives an empty list rather than a null
        // entry.
        return evolution == null ? List.of() : List.of(evolution);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity entity) {
        return this.defaultEvolutionRequirement();
    }
}
