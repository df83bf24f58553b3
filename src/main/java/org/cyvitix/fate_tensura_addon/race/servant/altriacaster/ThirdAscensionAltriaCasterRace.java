/*
 * Marks the third Altria Caster ascension. All three minimum-ascension checks report true, its
 * config is the ThirdAscension entry of AltriaCasterConfig, and its only evolution is the
 * last-ascension race from the race registry. getDefaultEvolution and getNextEvolutions both look
 * up the same registry key. The list form turns a missing entry into an empty list.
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

public class ThirdAscensionAltriaCasterRace extends AltriaCasterRace {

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
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaCasterConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_CASTER_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace race = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_CASTER_LAST_ASCENSION);
        // An empty list, rather than a list holding null, keeps callers that iterate the options
        // from meeting a null race.
        return race == null ? List.of() : List.of(race);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Uses the inherited default requirement unchanged. The Azrael Angel stages, by contrast,
        // build their own map.
        return this.defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // Stage 3 of the caster magus progression, in step with the three ascension checks above.
        return 3;
    }
}
