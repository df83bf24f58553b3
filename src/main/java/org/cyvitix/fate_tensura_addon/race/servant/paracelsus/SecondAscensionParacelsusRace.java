/*
 * The second-ascension Paracelsus race, with stats from the SecondAscension section. It evolves
 * into the third-ascension race, fetched from the race registry by key on every call. With the
 * first and second flags set, ParacelsusRace.stage returns 2 and the learnable list grows to four
 * skills, adding high-speed incantation and elemental.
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

public class SecondAscensionParacelsusRace extends ParacelsusRace {

    /**
     * The first flag must also stay true. getIntrinsicLearnable checks each flag on its own, so
     * clearing this one would remove high-speed incantation at this stage.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ParacelsusConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.PARACELSUS_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.PARACELSUS_THIRD_ASCENSION);
        // Returns an empty list, not a null element, when the third-ascension race is not
        // registered.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        return 2;
    }
}
