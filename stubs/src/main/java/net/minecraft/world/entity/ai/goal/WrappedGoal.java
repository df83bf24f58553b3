// Stand-in for Minecraft's WrappedGoal: a goal with its priority and whether it is running.
package net.minecraft.world.entity.ai.goal;

/**
 * Unlike Minecraft's WrappedGoal, this stub does not extend Goal or pass the goal's other methods
 * through.
 */
public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    void start() {
        if (!running) {
            running = true;
            goal.start();
        }
    }

    void stop() {
        if (running) {
            running = false;
            goal.stop();
        }
    }
}
