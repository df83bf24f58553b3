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
    /** The skill stopped holding (onHeld answered false); the key's release still follows. */
    private boolean stopped;
    /** The hold is over: released, or cut short because the skill can no longer act. */
    private boolean over;

    /** The key went down: the skill's held attribute modifiers go on. */
    public TickingSkill(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        this.instance = instance;
        this.entity = entity;
        this.keyNumber = keyNumber;
        this.mode = mode;
        instance.getSkill().addHeldAttributeModifiers(instance, entity, mode);
    }

    /**
     * One held tick; false once the skill no longer holds. A skill that can no longer act is cut
     * short (released, unless it asks not to be); one whose onHeld answers false is held no longer,
     * and its held ticks stop counting until the key comes up.
     */
    public boolean tick() {
        if (over || stopped) return false;
        if (!instance.canActivateSkill(entity, mode)) {
            if (instance.getSkill().shouldTriggerReleaseOnHeldInterrupt(instance, entity, heldTicks, mode)) release();
            else instance.getSkill().removeAttributeModifiers(instance, entity, mode);
            over = true;
            return false;
        }
        stopped = !instance.onHeld(entity, heldTicks++, mode);
        return !stopped;
    }

    /** The key came up (nothing happens for a hold already cut short). */
    public void release() {
        if (over) return;
        over = true;
        instance.onRelease(entity, heldTicks, keyNumber, mode);
        instance.getSkill().removeAttributeModifiers(instance, entity, mode);
    }
}
