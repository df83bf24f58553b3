/*
 * Defines the first ascension of the plain Vlad III line, with stats from the FirstAscension
 * config entry. It evolves only into VLAD_III_SECOND_ASCENSION and keeps the parent's default
 * requirements. It transforms into VLAD_III_BERSERKER_FIRST_ASCENSION, and
 * BerserkerFirstAscensionVladIIIRace names VLAD_III_FIRST_ASCENSION in return.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vladiii;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.VladIIIConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionVladIIIRace extends VladIIIRace {
    @Override
    public boolean isMinimumFirstAscension() {
        // Only the first-ascension flag is set here. The second, third and last flags keep
        // whatever the parent returns.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VladIIIConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        // Reads the same key as getNextEvolutions, so the default is also the only listed option.
        // It may be null.
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_SECOND_ASCENSION);
        // The null check is needed because List.of throws on a null element, so an unregistered
        // key gives an empty list.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity player) {
        return defaultEvolutionRequirement();
    }

    @Override
    public @Nullable ManasRace getTransformedRace() {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_FIRST_ASCENSION);
    }
}
