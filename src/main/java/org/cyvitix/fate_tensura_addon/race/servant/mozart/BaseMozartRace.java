/*
 * Defines the entry stage of the Mozart servant race chain. It reads its stat defaults from the
 * Base section of MozartConfig, points evolution at the race registered under
 * MOZART_FIRST_ASCENSION, and keeps the inherited evolution requirements unchanged. All four
 * ascension flags stay false, so the inherited skill list holds only the territory-creation skill.
 */
package org.cyvitix.fate_tensura_addon.race.servant.mozart;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MozartConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseMozartRace extends MozartRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Looked up through ConfigRegistry on every call; nothing is cached in this class.
        return ConfigRegistry.getConfig(MozartConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Null when the key has no registry entry, which the @Nullable return allows.
        return RaceAPI.getRaceRegistry()
                .get(AllRaces.MOZART_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.MOZART_FIRST_ASCENSION);
        // A missing entry gives an empty list, because List.of rejects null elements.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
    @Override
    public int casterMagusStage() {
        // Stage 1 is shared with the first ascension; the later stages return 2, 3 and 4.
        return 1;
    }
}
