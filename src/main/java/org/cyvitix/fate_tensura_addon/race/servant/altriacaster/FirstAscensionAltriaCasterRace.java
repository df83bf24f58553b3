/*
 * First Altria Caster ascension. Only the first flag is set, so stage() gives 1 and Charisma of
 * Hope unlocks on top of the base skills. It reads the first-ascension config and evolves only to
 * the second ascension race.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altriacaster;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AltriaCasterConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionAltriaCasterRace extends AltriaCasterRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaCasterConfig.class).FirstAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity self) {
        return RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_CASTER_SECOND_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity self) {
        // Looks the second ascension race up again on every call. An unregistered id gives an
        // empty list instead of a null entry, while getDefaultEvolution returns null for it.
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_CASTER_SECOND_ASCENSION);
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity self) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Stays at caster magus stage 1 like the base race; 2 is first reported by the second
        // ascension.
        return 1;
    }
}
