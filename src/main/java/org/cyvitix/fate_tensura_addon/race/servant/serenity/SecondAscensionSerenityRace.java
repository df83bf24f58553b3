/*
 * Defines the second-ascension Serenity stage. The first two ascension checks return true, so
 * SerenityRace.stage reports 2, shapeshift becomes learnable, and evolveThrowing may turn a
 * mastered throwing dagger into the poisoned blade. Stats come from the SecondAscension section of
 * the Serenity config, and the only evolution is the third-ascension Serenity race from the
 * registry.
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

public class SecondAscensionSerenityRace extends SerenityRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    /**
     * Passing this check is what lets a mastered throwing dagger count toward the poisoned blade
     * in getIntrinsicLearnable.
     */
    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig(){
        return ConfigRegistry.getConfig(SerenityConfig.class).SecondAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity player) {
        return RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_THIRD_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity player){
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_THIRD_ASCENSION);

        // List.of rejects null, so an unregistered target becomes an empty list.
        if (next == null) return List.of();
        return List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
