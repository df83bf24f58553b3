/*
 * Defines the third-ascension Serenity stage. The first three ascension checks return true, so
 * SerenityRace.stage reports 3 and a dance skill joins the learnable set. Because the
 * last-ascension check stays false, a mastered dance of silence is not yet replaced by the
 * pale-death dance. Stats come from the ThirdAscension section of the Serenity config, and the
 * only evolution is the last-ascension Serenity race.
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

public class ThirdAscensionSerenityRace extends SerenityRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * This flag gates the dance skill in getIntrinsicLearnable.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig(){
        return ConfigRegistry.getConfig(SerenityConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity player) {
        return RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity player){
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_LAST_ASCENSION);

        // Empty list on a missing registry entry, since List.of cannot hold null.
        if (next == null) return List.of();
        return List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }
}
