/*
 * Defines the third ascension of the berserker Vlad III line, with stats from the
 * BerserkerThirdAscension config entry. Its only next evolution is the berserker last ascension,
 * and its transformation is VLAD_III_THIRD_ASCENSION. It alone among these races overrides
 * onRaceEvolution, running the parent hook and then a static VladIIIRace helper on the entity.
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

public class BerserkerThirdAscensionVladIIIRace extends BerserkerVladIIIRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    @Override
    public boolean isMinimumThirdAscension() {
        // Turning this flag on makes BerserkerVladIIIRace add Fearsome Immortal when
        // hasFearsomeImmortal(player) holds, and Battle Continuation otherwise. Only one of the
        // two is ever added.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VladIIIConfig.class).BerserkerThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity player) {
        var race = RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_LAST_ASCENSION);
        // Guarded because List.of throws on null, so an unregistered key yields an empty list.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity player) {
        return defaultEvolutionRequirement();
    }

    @Override
    public void onRaceEvolution(ManasRaceInstance oldInstance, LivingEntity entity, ManasRaceInstance newInstance) {
        // The parent hook runs first, so whatever it does to the entity is already done before the
        // helper below is called.
        super.onRaceEvolution(oldInstance, entity, newInstance);
        // The static helper receives only the entity, so neither race instance is passed on to it.
        VladIIIRace.evolveBattleContinuationIfEligible(entity);
    }

    @Override
    public @Nullable ManasRace getTransformedRace() {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_THIRD_ASCENSION);
    }
}
