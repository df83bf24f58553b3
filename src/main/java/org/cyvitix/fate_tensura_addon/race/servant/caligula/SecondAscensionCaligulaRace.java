/*
 * Defines Caligula's second ascension: the first and second flags are true, so CaligulaRace offers
 * mad enhancement, Imperial Privilege and Sadistic Constitution. It pulls its config from
 * CaligulaConfig.SecondAscension and names the third ascension as both the default evolution and
 * the only entry of getNextEvolutions.
 */
package org.cyvitix.fate_tensura_addon.race.servant.caligula;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.CaligulaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionCaligulaRace extends CaligulaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * Both lower flags must be true because CaligulaRace tests each tier independently; leaving
     * the first false would drop Imperial Privilege at this stage.
     */
    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(CaligulaConfig.class).SecondAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance base, LivingEntity entity) {
        ManasRace third = RaceAPI.getRaceRegistry().get(AllRaces.CALIGULA_THIRD_ASCENSION);
        // If the third ascension id resolves to nothing the list is empty, since List.of rejects
        // null elements.
        if (third == null) return List.of();
        return List.of(third);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
