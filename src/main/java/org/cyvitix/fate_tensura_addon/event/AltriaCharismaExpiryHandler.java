/*
 * Hooks a per-tick expiry check onto every living entity once init has registered the listener.
 * Each tick the entity's Altria Charisma instance is fetched and checked.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AltriaCharismaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Runs the Altria Charisma expiry check every living tick, for whichever
 * variant of the skill the entity holds.
 */
public class AltriaCharismaExpiryHandler {

    private AltriaCharismaExpiryHandler() {}

    public static void init() {
        EntityEvents.LIVING_POST_TICK.register(AltriaCharismaExpiryHandler::tick);
    }
    
    private static void tick(LivingEntity entity) {
        var skills = SkillAPI.getSkillsFrom(entity);
        // The plain variant takes precedence. The Alter variant is only looked up when the plain
        // one is absent, so only one instance is checked per tick.
        var instance = skills.getSkill(PersonalFateSkill.ALTRIA_CHARISMA.get())
                .or(() -> skills.getSkill(PersonalFateSkill.ALTRIA_CHARISMA_ALTER.get()))
                .orElse(null);
        if (instance == null) return;

        // The pattern match guards the cast, so an instance backed by some other skill class is
        // skipped silently.
        if (instance.getSkill() instanceof AltriaCharismaSkill skill) {
            skill.onExpiryCheck(instance, entity);
        }
    }
}
