// Stand-in for SmartBrainLib's group behaviour: runs one of several child behaviours at a time.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.jetbrains.annotations.Nullable;

/** Keeps running, without a time limit, for as long as the child it started runs. */
public abstract class GroupBehaviour<E extends LivingEntity> extends ExtendedBehaviour<E> {
    protected final List<ExtendedBehaviour<? super E>> behaviours;
    @Nullable
    private ExtendedBehaviour<? super E> runningChild;

    /** The children run for this group's owner, so each is taken as a behaviour for {@code E}. */
    @SuppressWarnings("unchecked")
    protected GroupBehaviour(ExtendedBehaviour<?>[] behaviours) {
        this.behaviours = List.of((ExtendedBehaviour<? super E>[]) behaviours);
        runFor(entity -> Integer.MAX_VALUE);
    }

    /** Starts one child and returns it, or null if none could start. */
    @Nullable
    protected abstract ExtendedBehaviour<? super E> pickBehaviour(E entity, long gameTime);

    @Override
    public List<MemoryModuleType<?>> getMemoryRequirements() {
        List<MemoryModuleType<?>> memories = new ArrayList<>();
        for (ExtendedBehaviour<? super E> behaviour : behaviours) memories.addAll(behaviour.getMemoryRequirements());
        return memories;
    }

    @Override
    protected boolean checkExtraStartConditions(E entity, long gameTime) {
        runningChild = pickBehaviour(entity, gameTime);
        return runningChild != null;
    }

    @Override
    protected boolean shouldKeepRunning(E entity, long gameTime) {
        return runningChild != null && runningChild.isRunning();
    }

    @Override
    protected void tick(E entity, long gameTime) {
        runningChild.tickOrStop(entity, gameTime);
    }

    @Override
    protected void stop(E entity, long gameTime) {
        if (runningChild != null) runningChild.doStop(entity, gameTime);
        runningChild = null;
    }
}
