/*
 * Defines stage 3 of the Hundred Face line: three flags are true, so stageOf returns 3 and
 * skills(3) yields five intrinsic skills, Battle Retreat being the new one. Its settings come from
 * the ThirdAscension section of HundredFaceConfig. Both evolution hooks name the Last Ascension
 * race; getDefaultEvolution passes a registry miss on as null, while getNextEvolutions turns it
 * into an empty list.
 */
package org.cyvitix.fate_tensura_addon.race.servant.hundredface;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HundredFaceConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionHundredFaceRace extends HundredFaceRace {
    @Override
    public boolean isMinimumFirstAscension() { return true; }

    @Override
    public boolean isMinimumSecondAscension() { return true; }

    /**
     * isMinimumLastAscension stays false from the parent; if it were true, stageOf would report 4
     * and grant Hundred Face Self Modification early.
     */
    @Override
    public boolean isMinimumThirdAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(HundredFaceConfig.class).ThirdAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.HUNDRED_FACE_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.HUNDRED_FACE_LAST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
