/*
 * Defines the entry stage of the Serenity servant race. All four ascension checks keep
 * SerenityRace's false default, so SerenityRace.stage reports 0 for it and only the base intrinsic
 * skills are offered. Stats come from the Base section of the Serenity config, and its sole
 * evolution is the first-ascension Serenity race looked up in the registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.serenity;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.SerenityConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseSerenityRace extends SerenityRace {
    @Override
    public RaceConfig.Default getDefaultConfig(){
        return ConfigRegistry.getConfig(SerenityConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity player) {
        return RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity player){
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_FIRST_ASCENSION);

        // List.of throws on null, so a missing registry entry yields an empty list instead.
        if (next == null) return List.of();
        return List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
