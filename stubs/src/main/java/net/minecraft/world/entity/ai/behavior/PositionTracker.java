// Stand-in for Minecraft's PositionTracker: a place a brain target points at.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;

public interface PositionTracker {
    BlockPos currentBlockPosition();
}
