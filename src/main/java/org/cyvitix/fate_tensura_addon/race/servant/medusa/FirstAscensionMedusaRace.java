/*
 * Second step of the Medusa chain, configured from the FirstAscension section of MedusaConfig and
 * evolving into the second ascension race from the registry.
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

public class FirstAscensionMedusaRace extends MedusaRace{

    /**
     * Setting only this flag makes stage return 1 and adds Monstrous Strength and Dark Temple to
     * the learnable list; since the second-ascension flag stays false, the list always offers
     * Monstrous Strength here, never the snake transformation.
     */
    @Override
    public boolean isMinimumFirstAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MedusaConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_SECOND_ASCENSION);
        // A missing registry entry gives an empty list instead of one holding null.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
