package org.cyvitix.fate_tensura_addon.race.servant.consortyu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.ConsortYuConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

/**
 * Consort Yu — base form (no ascension yet).
 *
 * <p>Common to every stage: Presence Concealment and Incarnated Spirit are
 * granted at every form including Base. From the First Ascension onward the
 * Feathered Being of the Xian Realm skill is added.
 * From the Second Ascension onward the bloodsucking skill joins the kit:
 * Consort Yu's Bloodsucking by default, or Essence-Draining Noblewoman if that
 * skill is already owned. Eternal Lament is left to the Last Ascension.
 */
public class BaseConsortYuRace extends ConsortYuRace {
    /**
     * Stats come from the Base section of the Consort Yu config, so each stage is tuned separately
     * there.
     */
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ConsortYuConfig.class).Base;
    }

    /**
     * Returns null if the First Ascension race is not present in the registry.
     */
    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity livingEntity) {
        // A missing registration yields an empty list rather than a list holding null, so callers
        // see no evolution option.
        ManasRace first = RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_FIRST_ASCENSION);
        return first == null ? List.of() : List.of(first);
    }

    /**
     * Uses the shared default requirement map with nothing specific to this stage.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
