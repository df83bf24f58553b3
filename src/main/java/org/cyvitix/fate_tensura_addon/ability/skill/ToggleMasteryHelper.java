package org.cyvitix.fate_tensura_addon.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Awards mastery to toggle skills every N-th tick while active, N being
 * Tensura's configured {@code masteryActivateTime}. Call this from
 * {@code onTick} of toggle skills.
 */
public final class ToggleMasteryHelper {

    private static final String ACTIVATED_TIMES_KEY = "fate_activated_times";

    private ToggleMasteryHelper() {
    }

    /**
     * Awards mastery points on the configured cadence whilst active.
     */
    public static void tick(ManasSkillInstance instance, LivingEntity entity) {
        // Counting happens only on the server, so client ticks never advance the counter.
        if (entity.level().isClientSide()) return;
        CompoundTag tag = instance.getOrCreateTag();
        // A missing key reads as 0, so the first active tick awards a point.
        int activatedTimes = tag.getInt(ACTIVATED_TIMES_KEY);
        // The floor of 1 prevents a modulo by zero if the config is 0 or negative.
        int masteryActivateTime = Math.max(1, TensuraSkill.BASE_CONFIG.Mastery.masteryActivateTime);
        // With a time of 20, points land at counts 0, 20, 40 and so on.
        if (activatedTimes % masteryActivateTime == 0) {
            instance.addMasteryPoint(entity);
        }
        tag.putInt(ACTIVATED_TIMES_KEY, activatedTimes + 1);
    }
}
