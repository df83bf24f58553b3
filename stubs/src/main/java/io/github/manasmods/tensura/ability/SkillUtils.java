// Stand-in for Tensura's SkillUtils: small questions about an entity's skills and healing.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.world.entity.LivingEntity;

public final class SkillUtils {
    private SkillUtils() {}

    public static boolean isSkillToggled(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).map(ManasSkillInstance::isToggled).orElse(false);
    }

    /** Severed wounds cap healing: no healing above max health less the severance. */
    public static boolean shouldCancelHealing(LivingEntity entity) {
        return entity.getHealth() >= entity.getMaxHealth() - TensuraStorages.getEffectFrom(entity).getSeveranceAmount();
    }
}
