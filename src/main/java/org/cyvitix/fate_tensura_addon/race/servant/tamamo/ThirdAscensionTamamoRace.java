/*
 * Fourth link of the Tamamo chain. It sets the first three isMinimum flags, so TamamoRace adds
 * cursed art, shapeshift and fox wedding, divinity() returns rank B and stage() returns 3. Stats
 * come from the ThirdAscension config section, and both evolution methods resolve the
 * last-ascension race from the registry by key.
 */
package org.cyvitix.fate_tensura_addon.race.servant.tamamo;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.TamamoConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionTamamoRace extends TamamoRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * Checked before the second-ascension flag in divinity(), so this form gets B rather than C.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(TamamoConfig.class).ThirdAscension;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        // Unlike getNextEvolutions, there is no fallback: a missing registration comes back as
        // null.
        return RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.TAMAMO_LAST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Matches the value stage() derives from this class's flags.
        return 3;
    }
}
