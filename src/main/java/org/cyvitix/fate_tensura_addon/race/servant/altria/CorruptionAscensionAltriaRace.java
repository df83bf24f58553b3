/*
 * First stage of the alter branch, offered by the base stage. It sets the corruption and alter
 * flags, so the shared skill list offers Excalibur Morgan and Mana Burst. Unlike the other stages
 * shown, it replaces the default evolution requirement with two custom requirements: combined
 * maximum magicule and aura measured against the evolution threshold, and an unlocked corrupted
 * grail. It leads only to the second corruption stage.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altria;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AltriaConfig;
import org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class CorruptionAscensionAltriaRace extends AltriaRace {
    @Override
    public boolean isMinimumCorruption() {
        return true;
    }

    @Override
    public boolean isAlter() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(AltriaConfig.class).CorruptionAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity living) {
        return RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_SECOND_CORRUPTION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity living) {
        ManasRace next = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_SECOND_CORRUPTION);
        // Empty when the second corruption stage is not registered; otherwise a list holding just
        // that race.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity living) {
        // The threshold is read once here and captured by both anonymous requirements, so the
        // progress and the displayed figure use the same value for the life of this map.
        double threshold = this.evolutionThreshold();

        EvolutionRequirement magiculeRequirement = new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance instance, LivingEntity living) {
                // Progress is the combined maximum pools divided by the threshold, capped at 1.
                // For example, 60000 against a threshold of 120000 gives 0.5, and any total at or
                // above the threshold gives 1.
                double current = EnergyHelper.getMaxMagicule(living) + EnergyHelper.getMaxAura(living);
                return (float) Math.min(1.0, current / threshold);
            }

            public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity living) {
                return Component.translatable("tensura.evolution_menu.ep_requirement", new Object[]{threshold});
            }
        };

        EvolutionRequirement grailRequirement = new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance instance, LivingEntity living) {
                // All-or-nothing: this requirement reports either no progress or full progress,
                // never a fraction.
                return CorruptedGrailItem.isCorruptionUnlocked(living) ? 1.0F : 0.0F;
            }

            public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity living) {
                return Component.translatable("fate_tensura_addon.evolution_menu.corrupted_grail_requirement");
            }
        };

        // LinkedHashMap keeps the energy requirement ahead of the grail requirement in iteration
        // order. Each requirement carries a weight of 50.
        Map<EvolutionRequirement, Float> requirements = new LinkedHashMap<>();
        requirements.put(magiculeRequirement, 50.0F);
        requirements.put(grailRequirement, 50.0F);
        return requirements;
    }
}
