/*
 * Defines the first-ascension Heracles stage. Its true first-ascension check makes HeraclesRace
 * add MIND_EYES_FAKE to the intrinsic skill list. Its stats come from
 * HeraclesConfig.FirstAscension, and its evolution target is the race registered as
 * HERACLES_SECOND_ASCENSION.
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

public class FirstAscensionHeraclesRace extends HeraclesRace {
    /**
     * Only the first-ascension flag is raised. The third and last checks stay false, so
     * HERACLES_BATTLE_CONTINUATION, INDOMITABLE and GOD_HAND are not offered at this stage.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(HeraclesConfig.class).FirstAscension;
    }

    /**
     * The registry is queried on each call, and the result is null when HERACLES_SECOND_ASCENSION
     * has no registered race.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.HERACLES_SECOND_ASCENSION);
    }

    /**
     * Gives an empty list when that lookup is null, and otherwise a list holding only the
     * second-ascension race.
     */
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        var next = RaceAPI.getRaceRegistry().get(AllRaces.HERACLES_SECOND_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return this.defaultEvolutionRequirement();
    }
}
