// Stand-in for Minecraft's DeltaTracker: how far the client is between two game ticks (for the render
// events' partial tick).
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** The fraction of a tick since the last game tick, 0 to 1. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
