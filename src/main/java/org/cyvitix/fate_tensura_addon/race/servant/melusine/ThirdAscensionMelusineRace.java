package org.cyvitix.fate_tensura_addon.race.servant.melusine;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MelusineConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Stage 3: the first three flags are true. So stage() gives 3, and Fairy Knight EX is added;
 * MelusineEvents may grant Perry Dancer.
 */
@SuppressWarnings("unused")
public class ThirdAscensionMelusineRace extends MelusineRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the ThirdAscension section of MelusineConfig.
        return ConfigRegistry.getConfig(MelusineConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Leads to the last ascension. Gives null if that race is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.MELUSINE_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Only the last ascension, or an empty list when it is unregistered, since List.of rejects
        // null.
        var race = RaceAPI.getRaceRegistry().get(AllRaces.MELUSINE_LAST_ASCENSION);
        if (race == null) return List.of();
        return List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
