/*
 * Defines the Second Ascension stage. With both the first- and second-tier flags set,
 * ConsortYuRace.getIntrinsicLearnable adds Feathered Being plus one bloodsucking skill, chosen for
 * each entity at call time. Stats come from the SecondAscension section of ConsortYuConfig, and
 * the stage evolves into the Third Ascension race in the registry.
 */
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
 * Consort Yu — Second Ascension.
 *
 * <p>Inherits First's intrinsics and adds the bloodsucking skill
 * (or Essence-Draining Noblewoman if already owned).
 */
public class SecondAscensionConsortYuRace extends ConsortYuRace {
    @Override
    public boolean isMinimumFirstAscension() { return true; }

    /**
     * Turns on the bloodsucking branch: an entity that already owns Essence-Draining Noblewoman is
     * offered that skill, and any other entity gets Consort Yu's Bloodsucking, so the two are
     * never listed together.
     */
    @Override
    public boolean isMinimumSecondAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ConsortYuConfig.class).SecondAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity livingEntity) {
        ManasRace third = RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_THIRD_ASCENSION);
        // Checking the lookup for null keeps null out of the list when the Third Ascension key is
        // unregistered.
        return third == null ? List.of() : List.of(third);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
