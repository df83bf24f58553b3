/*
 * Clears the Consort Yu absorption bonus once it has expired, using a listener that runs after
 * each living entity's tick. The expiry is an absolute game time stored in the entity's persistent
 * data.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.ConsortYuAbsorptionHelper;

public final class ConsortYuAbsorptionBuffHandler {
    private static final int CHECK_INTERVAL_TICKS = 20;

    private ConsortYuAbsorptionBuffHandler() {
    }

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(ConsortYuAbsorptionBuffHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        // Checks run only every 20 ticks, so a bonus can outlast its expiry by up to 19 ticks.
        if (entity.tickCount % CHECK_INTERVAL_TICKS != 0) return;
        if (!entity.getPersistentData().contains("fate_consort_yu_absorption_expiry")) return;

        long expiry = entity.getPersistentData().getLong("fate_consort_yu_absorption_expiry");
        // For example, with an expiry of 1200 the bonus is kept at game time 1199 and cleared at
        // the first check from 1200 on.
        if (entity.level().getGameTime() < expiry) return;

        ConsortYuAbsorptionHelper.clearBonus(entity);
    }
}
