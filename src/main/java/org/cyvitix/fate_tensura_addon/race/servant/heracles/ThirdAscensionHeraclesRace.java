/*
 * Defines the third-ascension Heracles stage. Its true first and third checks make HeraclesRace
 * offer MIND_EYES_FAKE plus either INDOMITABLE or HERACLES_BATTLE_CONTINUATION, depending on what
 * the entity already holds. Its stats come from HeraclesConfig.ThirdAscension, and evolution leads
 * to the race registered as HERACLES_LAST_ASCENSION.
 */
package org.cyvitix.fate_tensura_addon.race.servant.heracles;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.HeraclesConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionHeraclesRace extends HeraclesRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * The third check is what brings in the continuation skill. The last check stays false, so
     * GOD_HAND is not yet offered.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(HeraclesConfig.class).ThirdAscension;
    }

    /**
     * Looked up on each call, and null when the last-ascension race is absent from the registry.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.HERACLES_LAST_ASCENSION);
    }

    /**
     * Gives an empty list on a null lookup, and otherwise a list holding only the last-ascension
     * race.
     */
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.HERACLES_LAST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return this.defaultEvolutionRequirement();
    }
}
