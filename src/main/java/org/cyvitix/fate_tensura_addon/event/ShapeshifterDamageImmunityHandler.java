/*
 * Nothing here runs until init is called, which registers one damage listener; it reads the
 * "fate_shapeshifter_active" boolean that ShapeshifterTickHandler also checks in the Shape-Shifter
 * skill tag.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.ShapeshifterSkill;

/**
 * While Shape-Shifter's mist is active, all damage except Tensura magic is reduced to zero.
 */
public class ShapeshifterDamageImmunityHandler {
    private ShapeshifterDamageImmunityHandler() {}

    public static void init() {
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            // Magic is checked first, so those hits skip the skill scan.
            if (TensuraDamageHelper.isTensuraMagic(source)) return EventResult.pass();
            // If any one learned Shape-Shifter instance has the flag set, damage is cancelled.
            boolean shapeshifted = SkillAPI.getSkillsFrom(target).getLearnedSkills().stream()
                    .filter(instance -> instance.getSkill() instanceof ShapeshifterSkill)
                    .anyMatch(instance -> instance.getOrCreateTag().getBoolean("fate_shapeshifter_active"));
            if (!shapeshifted) return EventResult.pass();
            amount.set(0F);
            // Returning pass rather than interrupting lets later listeners still run, now seeing
            // an amount of zero.
            return EventResult.pass();
        });
    }
}
