/*
 * The first-ascension Paracelsus race, one step after the base race. Its stats come from the
 * FirstAscension section, and it evolves into the second-ascension race through a registry lookup
 * made on each call. Only the first-ascension flag is set, so ParacelsusRace.stage returns 1 and
 * the learnable list adds high-speed incantation to the two base skills.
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

public class FirstAscensionParacelsusRace extends ParacelsusRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ParacelsusConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity entity) {
        // Returns null when the second-ascension key is not registered; getNextEvolutions below
        // guards the same lookup.
        return RaceAPI.getRaceRegistry().get(AllRaces.PARACELSUS_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.PARACELSUS_SECOND_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Matches the stage ParacelsusRace.stage reports for this race, 1.
        return 1;
    }
}
