/*
 * Entry stage of the Van Gogh servant race: it keeps every ascension flag false, so stage()
 * reports 0 and the intrinsic skill list holds only the five shared skills, while both evolution
 * hooks point at the first-ascension race looked up in the race registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vangogh;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.VanGoghConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseVanGoghRace extends VanGoghRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VanGoghConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance storage, LivingEntity living) {
        return RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance storage, LivingEntity living) {
        // The registry lookup may yield null, so the list is left empty rather than built around a
        // null element, which List.of would reject by throwing.
        var next = RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_FIRST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance storage, LivingEntity living) {
        return defaultEvolutionRequirement();
    }
}
