package org.cyvitix.fate_tensura_addon.race.servant.baobhan;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.BaobhanConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Stage 1: only the first flag is true. So stage() gives 1, and Grimalkin joins the learnable
 * skills.
 */
@SuppressWarnings("unused")
public class FirstAscensionBaobhanRace extends BaobhanRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the FirstAscension section of BaobhanConfig.
        return ConfigRegistry.getConfig(BaobhanConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Leads to the second ascension. Gives null if that race is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.BAOBHAN_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Only the second ascension, or an empty list when it is unregistered, since List.of
        // rejects null.
        var race = RaceAPI.getRaceRegistry().get(AllRaces.BAOBHAN_SECOND_ASCENSION);
        if (race == null) return List.of();
        return List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
