package org.cyvitix.fate_tensura_addon.race.servant.habetrot;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HabetrotConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Entry stage of the Habetrot line. It overrides no ascension flag, so only Riding, Item
 * Construction and Fairy Eyes C are learnable.
 */
@SuppressWarnings("unused")
public class BaseHabetrotRace extends HabetrotRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the Base section of the shared HabetrotConfig. Each stage reads its own section.
        return ConfigRegistry.getConfig(HabetrotConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Leads to the first ascension. Gives null if that race is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.HABETROT_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // Only the first ascension, or an empty list when it is unregistered, since List.of rejects
        // null.
        var race = RaceAPI.getRaceRegistry().get(AllRaces.HABETROT_FIRST_ASCENSION);
        if (race == null) return List.of();
        return List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
