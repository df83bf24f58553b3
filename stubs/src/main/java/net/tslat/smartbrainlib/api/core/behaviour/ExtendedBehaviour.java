// Stand-in for SmartBrainLib's ExtendedBehaviour: a brain task with a start condition, a run time and callbacks.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/**
 * Lifecycle, driven by the owner's SmartBrain once per brain tick: a stopped behaviour is offered
 * {@link #tryStart}; a running one gets {@link #tickOrStop}, which stops it when its run time is
 * over or {@link #shouldKeepRunning} says no. A behaviour that does its work in {@link #start}
 * and does not keep running starts and stops within one brain tick.
 *
 * <p>The builder methods narrow the entity type ({@code <T extends E>}): a behaviour written for
 * {@code E} works for any subtype, and the narrowing lets a lambda see the owner's own type.
 */
public abstract class ExtendedBehaviour<E extends LivingEntity> {
    private Predicate<E> startCondition = entity -> true;
    private Consumer<E> whenStarting = entity -> {
    };
    private ToIntFunction<E> runFor = entity -> 60;

    private boolean running;
    private long stopAt;

    /** Also required for this behaviour to start. */
    @SuppressWarnings("unchecked")
    public <T extends E> ExtendedBehaviour<T> startCondition(Predicate<T> predicate) {
        startCondition = (Predicate<E>) predicate;
        return (ExtendedBehaviour<T>) this;
    }

    /** Run when this behaviour starts, before its own start work. */
    @SuppressWarnings("unchecked")
    public <T extends E> ExtendedBehaviour<T> whenStarting(Consumer<T> callback) {
        whenStarting = (Consumer<E>) callback;
        return (ExtendedBehaviour<T>) this;
    }

    /** The most ticks one run may last, asked at each start. */
    @SuppressWarnings("unchecked")
    public <T extends E> ExtendedBehaviour<T> runFor(ToIntFunction<T> ticks) {
        runFor = (ToIntFunction<E>) ticks;
        return (ExtendedBehaviour<T>) this;
    }

    /** The memories this behaviour reads or writes; the brain registers them. */
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        return List.of();
    }

    public final boolean isRunning() {
        return running;
    }

    /** Starts this behaviour if its conditions hold; true if it started. */
    public final boolean tryStart(E entity, long gameTime) {
        if (running || !startCondition.test(entity) || !checkExtraStartConditions(entity, gameTime)) return false;
        running = true;
        stopAt = gameTime + runFor.applyAsInt(entity);
        whenStarting.accept(entity);
        start(entity, gameTime);
        return true;
    }

    /** Ticks a running behaviour, or stops it when its time is up or it has nothing left to do. */
    public final void tickOrStop(E entity, long gameTime) {
        if (gameTime < stopAt && shouldKeepRunning(entity, gameTime)) {
            tick(entity, gameTime);
        } else {
            doStop(entity, gameTime);
        }
    }

    public final void doStop(E entity, long gameTime) {
        if (!running) return;
        running = false;
        stop(entity, gameTime);
    }

    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        return true;
    }

    protected void start(E entity, long gameTime) {
    }

    /** Whether a started behaviour carries on into the next tick; by default it does not. */
    protected boolean shouldKeepRunning(E entity, long gameTime) {
        return false;
    }

    protected void tick(E entity, long gameTime) {
    }

    protected void stop(E entity, long gameTime) {
    }
}
