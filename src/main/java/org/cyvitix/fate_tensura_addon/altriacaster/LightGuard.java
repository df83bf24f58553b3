/*
 * Scales a light effect's duration by whether the target has Tensura's light nullification or
 * light resistance skill.
 */
package org.cyvitix.fate_tensura_addon.altriacaster;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.world.entity.LivingEntity;

/**
 * Shortens light-based effects by the target's resistances: nullification cancels them,
 * resistance halves them.
 */
public final class LightGuard {
    private LightGuard() {}

    /**
     * Nullification is checked first, so a target with both gets 0. Halving uses integer division:
     * 5 ticks become 2.
     */
    public static int duration(LivingEntity target, int ticks) {
        SkillStorage skills = SkillAPI.getSkillsFrom(target);
        if (skills.getSkill(ResistanceSkills.LIGHT_ATTACK_NULLIFICATION.get()).isPresent()) return 0;
        if (skills.getSkill(ResistanceSkills.LIGHT_ATTACK_RESISTANCE.get()).isPresent()) return ticks / 2;
        return ticks;
    }
}
