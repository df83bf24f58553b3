/*
 * Forwards every living entity's post-tick to its learned Invisible Air skill instance, so that
 * the skill's own per-tick logic runs.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.InvisibleAirSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

public class InvisibleAirTickHandler {
    private InvisibleAirTickHandler() {}

    /**
     * Uses EntityEvents.LIVING_POST_TICK to call the Invisible Air skill's
     * onEntityPostTick() every tick for entities that have the skill.
     */
    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(InvisibleAirTickHandler::tick);
    }

    private static void tick(LivingEntity entity) {
        // Looks up the instance by its registry entry; an entity without the skill gets an empty
        // Optional, which becomes null.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity)
                .getSkill(NoblePhantasmFateSkill.INVISIBLE_AIR.get())
                .orElse(null);
        if (instance == null) return;
        // The pattern match guards the call, which runs only if the registered skill is an
        // InvisibleAirSkill.
        if (instance.getSkill() instanceof InvisibleAirSkill skill) {
            skill.onEntityPostTick(instance, entity);
        }
    }
}
