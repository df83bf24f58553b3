// Stand-in for ManasCore's TickingSkill: a skill whose key is being held, ticked until it lets go.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.entity.LivingEntity;

public class TickingSkill {
    private final ManasSkillInstance instance;
    private final LivingEntity entity;
    private final int keyNumber;
    private final int mode;
    private int heldTicks;

    /** The key went down: the skill's held attribute modifiers go on. */
    public TickingSkill(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        this.instance = instance;
        this.entity = entity;
        this.keyNumber = keyNumber;
        this.mode = mode;
        instance.getSkill().addHeldAttributeModifiers(instance, entity, mode);
    }

    /** One held tick; false once the hold is over (the skill can no longer act or stops holding). */
    public boolean tick() {
        if (!instance.canActivateSkill(entity, mode)) {
            if (instance.getSkill().shouldTriggerReleaseOnHeldInterrupt(instance, entity, heldTicks, mode)) release();
            else instance.getSkill().removeAttributeModifiers(instance, entity, mode);
            return false;
        }
        return instance.onHeld(entity, heldTicks++, mode);
    }

    /** The key came up. */
    public void release() {
        instance.onRelease(entity, heldTicks, keyNumber, mode);
        instance.getSkill().removeAttributeModifiers(instance, entity, mode);
    }
}
