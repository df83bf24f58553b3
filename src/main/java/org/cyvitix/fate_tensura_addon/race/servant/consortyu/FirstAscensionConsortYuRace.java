/*
 * Defines the First Ascension stage of the Consort Yu chain. It turns on the first-tier flag, so
 * the shared getIntrinsicLearnable in ConsortYuRace adds Feathered Being of the Xian Realm to the
 * two skills every stage gets. Its stats come from the FirstAscension section of ConsortYuConfig,
 * and it evolves into the Second Ascension race looked up in the race registry.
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
 * Consort Yu — First Ascension.
 *
 * <p>Intrinsic skills (Presence Concealment, Incarnated Spirit, Feathered Being
 * of the Xian Realm) are granted through {@link ConsortYuRace#isMinimumFirstAscension()}
 * via the base {@code getIntrinsicLearnable}.
 */
public class FirstAscensionConsortYuRace extends ConsortYuRace {
    /**
     * Only this flag is true here, so the bloodsucking skill and Eternal Lament stay out of the
     * intrinsic list.
     */
    @Override
    public boolean isMinimumFirstAscension() { return true; }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ConsortYuConfig.class).FirstAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity livingEntity) {
        ManasRace second = RaceAPI.getRaceRegistry().get(AllRaces.CONSORT_YU_SECOND_ASCENSION);
        // An unregistered key yields an empty list rather than a list holding null.
        return second == null ? List.of() : List.of(second);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
