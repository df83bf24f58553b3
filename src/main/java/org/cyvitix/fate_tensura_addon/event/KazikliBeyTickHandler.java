/*
 * Fires the Kazikli Bey wave for server players who have learned that skill, up to three times a
 * second. The check runs after every living entity's tick but stops at once for anything that is
 * not a server player. It first tests the tick phase and only then searches the learned skills.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeyAntiArmySkill;

/**
 * Fires {@link KazikliBeyAntiArmySkill#wave} for players who have learned the skill,
 * on fixed phases of every second.
 */
public final class KazikliBeyTickHandler {

    /** Tick phases within each 20-tick block on which a wave fires. */
    private static final int[] WAVE_PHASES = {0, 7, 14};

    private KazikliBeyTickHandler() {}

    public static void init() {
        // Must be called for the handler to run at all, since it has no bus annotation.
        EntityEvents.LIVING_POST_TICK.register(KazikliBeyTickHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;

        // Example: tickCount 47 gives phase 7, which fires; phases 0, 7 and 14 leave gaps of 7, 7
        // and 6 ticks.
        int phase = player.tickCount % 20;

        boolean isWaveTick = false;
        for (int p : WAVE_PHASES) {
            if (phase == p) { isWaveTick = true; break; }
        }
        if (!isWaveTick) return;

        // Only the first matching learned instance is used.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .filter(i -> i.getSkill() instanceof KazikliBeyAntiArmySkill)
                .findFirst().orElse(null);
        if (instance == null) return;
        ((KazikliBeyAntiArmySkill) instance.getSkill()).wave(instance, player);
    }
}
