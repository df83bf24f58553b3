package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.ShapeshifterSkill;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Shape-Shifter's per-tick upkeep for players:
 * <ul>
 *   <li>deactivation when the player runs out of energy,</li>
 *   <li>otherwise a column of shadow mist around the player.</li>
 * </ul>
 */
public final class ShapeshifterTickHandler {
    /**
     * Holds only static tick logic, so it is never instantiated.
     */
    private ShapeshifterTickHandler() {}

    /** Heights along the body, as fractions of its height, where mist is spawned. */
    private static final double[] TOWER_HEIGHT_FRACTIONS = {0.0, 0.5, 0.9};

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(ShapeshifterTickHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        // Only server-side players get upkeep; other living entities are skipped.
        if (!(entity instanceof ServerPlayer player)) return;
        // Only the first learned Shape-Shifter instance is checked.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .filter(i -> i.getSkill() instanceof ShapeshifterSkill)
                .findFirst().orElse(null);
        if (instance == null) return;
        if (!instance.getOrCreateTag().getBoolean("fate_shapeshifter_active")) return;

        // Mastery halves the value given to the energy check, from 20 to 10.
        if (EnergyHelper.isOutOfEnergy(player, 0, instance.isMastered(player) ? 10 : 20)) {
            // On deactivation no mist is spawned that tick.
            ShapeshifterSkill.setActive(instance, player, false);
            return;
        }

        spawnMistParticles(player);
    }

    /** Spawns shadow mist at each tower height around the player. */
    private static void spawnMistParticles(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // For a body 0.6 wide the horizontal spread is 0.48.
        double spread = player.getBbWidth() * 0.8;
        for (double heightFraction : TOWER_HEIGHT_FRACTIONS) {
            // The 0.05 lift keeps the lowest layer from spawning at the feet.
            double y = player.getY() + player.getBbHeight() * heightFraction + 0.05;
            // Four particles per height, twelve per tick, with no vertical spread and zero speed.
            level.sendParticles(AllParticles.SHADOW_CARPET.get(),
                    player.getX(), y, player.getZ(),
                    4, spread, 0, spread, 0);
        }
    }
}
