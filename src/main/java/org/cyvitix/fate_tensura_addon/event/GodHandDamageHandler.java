package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.heracles.GodHandSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Wires {@link GodHandSkill#shouldNegateDamage}: on any
 * {@link EntityEvents#LIVING_DAMAGE} where the target holds God Hand and the
 * skill decides the source is negated, the damage is zeroed outright.
 */
public class GodHandDamageHandler {

    private GodHandDamageHandler() {
    }

    public static void init() {
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            // Zero or negative hits are passed through before the skill lookup, so God Hand is
            // only consulted for damage that would land.
            if (amount.get() <= 0.0F) return EventResult.pass();
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(target).getSkill(
                    NoblePhantasmFateSkill.GOD_HAND.get()).orElse(null);
            if (instance == null) return EventResult.pass();
            // A negated hit sets the amount to 0 instead of interrupting, and the result is always
            // pass, so later listeners still run and see 0.
            if (GodHandSkill.shouldNegateDamage(instance, target, source)) {
                amount.set(0.0F);
            }
            return EventResult.pass();
        });
    }
}
