/*
 * Entry tier of the Medusa race chain: it reads its stats from the Base section of MedusaConfig
 * and points evolution at the first ascension race looked up in the race registry. It overrides
 * none of the ascension flags, so MedusaRace.stage reports 0 for it and getIntrinsicLearnable
 * offers only the five unconditional skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.medusa;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MedusaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class BaseMedusaRace extends MedusaRace{

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MedusaConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_FIRST_ASCENSION);
        // An unregistered target yields an empty list rather than a list holding null.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        // Uses the inherited default requirements unchanged.
        return this.defaultEvolutionRequirement();
    }
}
