// Stand-in for SmartBrainLib's ConditionlessAttack: runs an attack callback after a delay, then waits out an interval.
package net.tslat.smartbrainlib.api.core.behaviour.custom.attack;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

/**
 * No range or sight checks: once started it waits {@code delayTicks}, calls the attack callback,
 * and may not start again until the attack interval has passed.
 */
public class ConditionlessAttack<E extends LivingEntity> extends ExtendedBehaviour<E> {
    private final int delayTicks;
    private boolean requireTarget;
    private ToIntFunction<E> attackInterval = entity -> 20;
    private Consumer<E> attack = entity -> {
    };
    private long attackAt;
    private long readyAt;

    public ConditionlessAttack(int delayTicks) {
        this.delayTicks = delayTicks;
        runFor(entity -> delayTicks + 1);
    }

    /** Only start while the owner has an attack target. */
    public ConditionlessAttack<E> requiresTarget() {
        this.requireTarget = true;
        return this;
    }

    /** Ticks from one attack to the earliest next start. */
    public ConditionlessAttack<E> attackInterval(ToIntFunction<E> interval) {
        this.attackInterval = interval;
        return this;
    }

    /** What the attack does. */
    public ConditionlessAttack<E> attack(Consumer<E> callback) {
        this.attack = callback;
        return this;
    }

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return requireTarget ? List.of(MemoryModuleType.ATTACK_TARGET) : List.of();
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return gameTime >= readyAt && (!requireTarget || BrainUtils.getTargetOfEntity(entity) != null);
    }

    @Override
    protected void start(E entity, long gameTime) {
        attackAt = gameTime + delayTicks;
    }

    @Override
    protected boolean shouldKeepRunning(E entity, long gameTime) {
        return attackAt >= gameTime && (!requireTarget || BrainUtils.getTargetOfEntity(entity) != null);
    }

    @Override
    protected void tick(E entity, long gameTime) {
        if (gameTime != attackAt) return;
        attack.accept(entity);
        readyAt = gameTime + attackInterval.applyAsInt(entity);
    }
}
