/*
 * The starting Paracelsus race, with no ascension yet. It takes its stats from the Base section of
 * ParacelsusConfig. Its only evolution target is the first-ascension race, looked up by key in the
 * race registry on each call. It overrides none of the ascension flags, so ParacelsusRace.stage
 * returns 0 for it and getIntrinsicLearnable offers only the two base skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.paracelsus;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.ParacelsusConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseParacelsusRace extends ParacelsusRace {

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ParacelsusConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity entity) {
        // Returns null if the first-ascension key is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.PARACELSUS_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.PARACELSUS_FIRST_ASCENSION);
        // Uses the same lookup but returns an empty list, not a null element, when that race is
        // missing.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        return 1;
    }
}
