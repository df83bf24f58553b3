/*
 * Third link of the Tamamo chain. It sets the first- and second-ascension flags, so TamamoRace
 * adds cursed art and shapeshift to the base skills, divinity() returns rank C and stage() returns
 * 2. Stats come from the SecondAscension config section, and evolution targets the third-ascension
 * race, looked up by key in the race registry on each call.
 */
package org.cyvitix.fate_tensura_addon.race.servant.tamamo;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.TamamoConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionTamamoRace extends TamamoRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * This is the first form where divinity() leaves rank E, since its C branch tests this flag.
     */
    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(TamamoConfig.class).SecondAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_THIRD_ASCENSION);
        // An unregistered third-ascension key gives an empty list rather than one holding null.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        return 2;
    }
}
