/*
 * Defines the starting Nobunaga race stage. It reads its stats from the Base section of the
 * Nobunaga config and points evolution at the first ascension race, which it looks up by key in
 * the race registry. It raises none of the ascension flags, so the shared learnable-skill list in
 * NobunagaRace yields only the three base skills.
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

public class BaseNobunagaRace extends NobunagaRace {
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(NobunagaConfig.class).Base;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_FIRST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity livingEntity) {
        // The registry lookup can return null when the key has no entry, and the empty list then
        // offers no evolution rather than a list holding null.
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.NOBUNAGA_FIRST_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
