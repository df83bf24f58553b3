/*
 * Fourth step of the Medusa chain, configured from the ThirdAscension section of MedusaConfig and
 * evolving into the last ascension race from the registry.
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

/**
 * Third-tier form. Bellerophon is enabled.
 */
public class ThirdAscensionMedusaRace extends MedusaRace{

    @Override
    public boolean isMinimumFirstAscension() { return true; }
    @Override
    public boolean isMinimumSecondAscension() { return true; }
    /**
     * The third flag makes stage return 3 and adds Mystic Eyes of Petrification to the learnable
     * list beside Bellerophon; the first two flags keep every skill of the earlier tiers,
     * including the Monstrous Strength or snake choice.
     */
    @Override
    public boolean isMinimumThirdAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(MedusaConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.MEDUSA_LAST_ASCENSION);
        // An unregistered last ascension race yields an empty list, not one holding null.
        return race == null ? List.of() : List.of(race);
    }

    /**
     * Inherited default requirements apply unchanged.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
