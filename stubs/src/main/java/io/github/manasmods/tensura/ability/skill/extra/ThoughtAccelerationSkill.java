// Stand-in for Tensura's ThoughtAccelerationSkill: thinking faster, which the host shows as slowed time.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class ThoughtAccelerationSkill {
    private ThoughtAccelerationSkill() {}

    /** Switches the slowed-time view on the holder's client on or off; the stand-in draws nothing. */
    public static void onToggle(ManasSkillInstance instance, LivingEntity entity, ResourceLocation id, boolean on) {
    }
}
