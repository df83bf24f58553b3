/*
 * Defines the third-ascension Vlad III race. Its three true ascension flags make the inherited
 * skill list add Dracula Tactique and the second- and third-ascension skills, without the
 * last-ascension skill. Evolution leads only to the last-ascension race from the registry.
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

public class ThirdAscensionVladIIIRace extends VladIIIRace {

    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * This flag also makes getIntrinsicLearnable offer Dracula Tactique instead of Tactique.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VladIIIConfig.class).ThirdAscension;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_LAST_ASCENSION);
        // List.of rejects null elements, so an unregistered last-ascension race yields an empty
        // list instead.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public void onRaceEvolution(ManasRaceInstance instance, LivingEntity entity, ManasRaceInstance newInstance) {
        super.onRaceEvolution(instance, entity, newInstance);
        // Runs after the parent's handling; it reads the entity's race at call time and swaps
        // Tactique only if that race is at least third ascension and Tactique is learned.
        evolveTactiqueIfEligible(entity);
    }

    @Nullable
    @Override
    public ManasRace getTransformedRace() {
        // May be null when the Berserker third-ascension race is absent from the registry.
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_THIRD_ASCENSION);
    }
}
