// Stand-in for SmartBrainLib's AnimatableMeleeAttack: a melee hit that lands a set delay after it starts.
package net.tslat.smartbrainlib.api.core.behaviour.custom.attack;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

/**
 * Starts when the attack target is in melee range and in sight; {@code delayTicks} later (time for
 * the swing animation) the hit lands if the target is still in range, and the next attack may
 * start after the attack interval.
 */
public class AnimatableMeleeAttack<E extends Mob> extends ExtendedBehaviour<E> {
    private final int delayTicks;
    private ToIntFunction<E> attackInterval = entity -> 20;
    private long attackAt;
    private long readyAt;

    public AnimatableMeleeAttack(int delayTicks) {
        this.delayTicks = delayTicks;
        runFor(entity -> delayTicks + 1);
    }

    /** Ticks from one hit to the earliest next attack. */
    @SuppressWarnings("unchecked")
    public <T extends E> AnimatableMeleeAttack<T> attackInterval(ToIntFunction<T> interval) {
        this.attackInterval = (ToIntFunction<E>) interval;
        return (AnimatableMeleeAttack<T>) this;
    }

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        return gameTime >= readyAt && target != null && entity.isWithinMeleeAttackRange(target)
                && entity.hasLineOfSight(target);
    }

    @Override
    protected void start(E entity, long gameTime) {
        attackAt = gameTime + delayTicks;
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        if (target != null) entity.getLookControl().setLookAt(target, 30, 30);
        entity.swing(InteractionHand.MAIN_HAND);
    }

    @Override
    protected boolean shouldKeepRunning(E entity, long gameTime) {
        return attackAt >= gameTime && BrainUtils.getTargetOfEntity(entity) != null;
    }

    @Override
    protected void tick(E entity, long gameTime) {
        if (gameTime != attackAt) return;
        readyAt = gameTime + attackInterval.applyAsInt(entity);
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        if (target != null && entity.isWithinMeleeAttackRange(target)) entity.doHurtTarget(target);
    }
}
