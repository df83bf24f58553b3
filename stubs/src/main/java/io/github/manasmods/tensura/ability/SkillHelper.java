// Stand-in for Tensura's SkillHelper: learning a skill instance on an entity.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    private SkillHelper() {}

    /** False when the entity already has the skill (or a listener refused it). */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance);
    }
}
