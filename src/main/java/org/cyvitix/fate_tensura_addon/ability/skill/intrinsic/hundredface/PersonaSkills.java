package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.persona.Personas;

/**
 * Single entry point for the hundred-face skills to ask about personas; delegates to Personas.
 */
public final class PersonaSkills {
    private PersonaSkills() {}

    /**
     * Gives the same answer as Personas.heldByAnother.
     */
    public static boolean heldByAnother(LivingEntity entity, ManasSkill skill) {
        return Personas.heldByAnother(entity, skill);
    }
}
