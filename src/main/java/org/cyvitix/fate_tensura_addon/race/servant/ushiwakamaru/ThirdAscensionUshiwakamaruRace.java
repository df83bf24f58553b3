/*
 * Sets up the third ascension stage of the line. It reads the ThirdAscension section of
 * UshiwakamaruConfig and evolves into the last-ascension race. With the first three flags on,
 * stage returns 3.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.UshiwakamaruConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionUshiwakamaruRace extends UshiwakamaruRace {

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
        // This flag adds Charisma C+ and a swallow skill to the intrinsic list. Lightning Speed is
        // withheld until the last flag is true, so this stage always lists Feat of the Swallow,
        // whatever the mastery.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the ThirdAscension config section.
        return ConfigRegistry.getConfig(UshiwakamaruConfig.class).ThirdAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.USHIWAKAMARU_LAST_ASCENSION);
        // Guard against a null lookup, since List.of throws on null elements.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Inherited default requirements, as at the other stages.
        return defaultEvolutionRequirement();
    }
}
