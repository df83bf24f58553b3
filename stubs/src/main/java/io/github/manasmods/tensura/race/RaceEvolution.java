// Stand-in for the server side of Tensura's race menu evolve action: evolving into one of the race's next evolutions.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import java.util.Map;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class RaceEvolution {
    private RaceEvolution() {}

    /**
     * The evolve action for a chosen race. It must be one of the current race's next evolutions,
     * and the target's evolution requirements must be met: each requirement's progress counts by its
     * weight, and all of the weight must be reached (a race that asks for nothing is always
     * reached). Then the race is set as an evolution and true is returned; otherwise nothing changes
     * and a player is told why.
     */
    public static boolean evolve(LivingEntity entity, ManasRace target) {
        Optional<ManasRaceInstance> current = RaceAPI.getRaceFrom(entity).getRace();
        if (current.isEmpty() || !current.get().getRace().getNextEvolutions(current.get(), entity).contains(target)) {
            tell(entity, Component.translatable("tensura.evolution_menu.not_next_evolution", target.getName()));
            return false;
        }
        double progress = progress(entity, target);
        if (progress < 1 - 1.0E-4) {
            tell(entity, Component.translatable("tensura.evolution_menu.requirements_not_met", target.getName(),
                    (int) Math.floor(progress * 100)));
            return false;
        }
        RaceAPI.getRaceFrom(entity).setRace(target, true);
        return true;
    }

    /** The share of the target's requirement weight the entity has reached, from 0 to 1. */
    private static double progress(LivingEntity entity, ManasRace target) {
        if (!(target instanceof TensuraRace race)) return 1;
        ManasRaceInstance instance = race.createDefaultInstance();
        double reached = 0, total = 0;
        for (Map.Entry<EvolutionRequirement, Float> requirement : race.getEvolutionRequirements(instance, entity).entrySet()) {
            reached += Math.max(0, Math.min(1, requirement.getKey().getProgress(instance, entity))) * requirement.getValue();
            total += requirement.getValue();
        }
        return total <= 0 ? 1 : reached / total;
    }

    private static void tell(LivingEntity entity, MutableComponent message) {
        if (entity instanceof Player player) player.displayClientMessage(message.withStyle(ChatFormatting.RED), false);
    }
}
