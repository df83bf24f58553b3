/*
 * Starting stage of the Altria line. It reads the Base entry of AltriaConfig and uses the default
 * evolution requirement. From here the line branches: the default evolution is the first
 * ascension, while getNextEvolutions also offers the corruption ascension, whose stages set
 * isAlter.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altria;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AltriaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseAltriaRace extends AltriaRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity living) {
        // Null when the first ascension is not registered, as the Nullable marker allows.
        return RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity living) {
        // Each candidate is looked up separately and skipped when absent, so the list holds zero,
        // one or two races. The ascension path is listed before the corruption path.
        List<ManasRace> next = new ArrayList<>();
        ManasRace saber = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_FIRST_ASCENSION);
        if (saber != null) {
            next.add(saber);
        }
        ManasRace alter = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_CORRUPTION_ASCENSION);
        if (alter != null) {
            next.add(alter);
        }
        return next;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity living) {
        return this.defaultEvolutionRequirement();
    }
}
