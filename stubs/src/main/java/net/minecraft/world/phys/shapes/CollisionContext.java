// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape (maybe nobody).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return EntityCollisionContext.EMPTY; }

    static CollisionContext of(Entity entity) { return new EntityCollisionContext(entity); }

    /** Whether the asker stands on or above the top of the shape placed at pos. */
    boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend);
}
