/*
 * Defines the first-ascension Serenity stage. Only the first ascension check is overridden to
 * true, so SerenityRace.stage reports 1 and getIntrinsicLearnable adds one dagger skill on top of
 * the base set. Stats come from the FirstAscension section of the Serenity config, and the only
 * evolution is the second-ascension Serenity race from the registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.serenity;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.SerenityConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionSerenityRace extends SerenityRace {
    /**
     * Stage 1 is below the second-ascension gate, so mastering the throwing dagger alone does not
     * switch the offered dagger skill to the poisoned blade here.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig(){
        return ConfigRegistry.getConfig(SerenityConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity player) {
        return RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity player){
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_SECOND_ASCENSION);

        // Empty list when the registry has no entry, since List.of cannot hold null.
        if (next == null) return List.of();
        return List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
