/*
 * Defines the first ascension stage of the Nobunaga race, which uses the FirstAscension config
 * section and evolves to the second ascension race fetched from the race registry. It raises only
 * the first ascension flag, so NobunagaRace's learnable list for it holds four skills: the three
 * base ones plus Unifying the Nation by Force.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nobunaga;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.NobunagaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionNobunagaRace extends NobunagaRace {
    /**
     * Only this flag is raised, and the later flags keep the parent's false, which keeps Strategy
     * and the third ascension skills out of the list.
     */
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(NobunagaConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        // getDefaultEvolution passes a missing registry entry on as null, while this method turns
        // it into an empty list.
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_SECOND_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
