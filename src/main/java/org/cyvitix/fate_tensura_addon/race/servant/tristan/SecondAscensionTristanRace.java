package org.cyvitix.fate_tensura_addon.race.servant.tristan;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.TristanConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Stage 2: the first two flags are true. So stage() gives 2, and Admonishment to the King of
 * Knights is added; a mastered harp may now turn sonorous.
 */
@SuppressWarnings("unused")
public class SecondAscensionTristanRace extends TristanRace {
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
        // Reads the SecondAscension section of TristanConfig.
        return ConfigRegistry.getConfig(TristanConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Leads to the third ascension. Gives null if that race is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.TRISTAN_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Only the third ascension, or an empty list when it is unregistered, since List.of rejects
        // null.
        var race = RaceAPI.getRaceRegistry().get(AllRaces.TRISTAN_THIRD_ASCENSION);
        if (race == null) return List.of();
        return List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
