/*
 * Keeps holders of the Incarnated Spirit skill at full Magicule while they are in the Overworld.
 * init registers tick on the per-entity post-tick event. tick filters by a 20-tick interval, then
 * by dimension and learned skills, and then raises the Magicule in the entity's existence storage
 * to the maximum that EnergyHelper reports.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.IncarnatedSpiritSkill;

/**
 * While in the Overworld, the skill's user is refilled to max Magicule every second.
 */
public final class IncarnatedSpiritRegenHandler {
    private static final int CHECK_INTERVAL_TICKS = 20;

    private IncarnatedSpiritRegenHandler() {}

    public static void init() {
        // Top up to max Magicule every 20 ticks (1 second) via setMagicule()
        EntityEvents.LIVING_POST_TICK.register(IncarnatedSpiritRegenHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        // tickCount belongs to each entity, so each entity refills on its own 20-tick phase rather
        // than all at once, and the skill lookup below runs at most once per interval.
        if (entity.tickCount % CHECK_INTERVAL_TICKS != 0) return;

        // Only regenerate Magicule in the Overworld
        if (!entity.level().dimension().equals(Level.OVERWORLD)) return;

        boolean hasSkill = SkillAPI.getSkillsFrom(entity).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof IncarnatedSpiritSkill);
        if (!hasSkill) return;

        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence == null) return;

        double max = EnergyHelper.getMaxMagicule(entity);
        // Only ever raises the value: an entity whose Magicule is already at or above max is left
        // unchanged.
        if (existence.getMagicule() < max) {
            existence.setMagicule(max);
        }
    }
}
