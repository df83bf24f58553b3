// Stand-in for Minecraft's GoalSelector: prioritised goals, started when usable and their flags are free, ticked while running.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        availableGoals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
    }

    private boolean canReplaceAll(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != candidate
                    && holder.getPriority() <= candidate.getPriority()) {
                return false;
            }
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
                lockedFlags.values().removeIf(w -> w == wrapped);
            }
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (!wrapped.isRunning() && canReplaceAll(wrapped) && wrapped.getGoal().canUse()) {
                for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                    WrappedGoal old = lockedFlags.put(flag, wrapped);
                    if (old != null && old != wrapped) {
                        old.stop();
                        lockedFlags.values().removeIf(w -> w == old);
                        lockedFlags.put(flag, wrapped);
                    }
                }
                wrapped.start();
            }
        }
        // Each running goal ticks on every call here; Minecraft mobs run this full pass only every
        // other tick, and in between they tick just the goals whose requiresUpdateEveryTick is
        // true.
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning()) wrapped.getGoal().tick();
        }
    }
}
