// Stand-in for Minecraft's BlockPosTracker: a fixed block as a brain target.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    private final Vec3 centre;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.immutable();
        this.centre = Vec3.atCenterOf(pos);
    }

    @Override
    public BlockPos currentBlockPosition() {
        return pos;
    }
}
