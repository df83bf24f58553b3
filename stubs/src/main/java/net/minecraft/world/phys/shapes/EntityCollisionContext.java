// Stand-in for Minecraft's EntityCollisionContext: a shape query made for an entity (or for none).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final EntityCollisionContext EMPTY = new EntityCollisionContext(null);

    private final Entity entity;

    protected EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    /** The entity asking, or null for a query without one. */
    public Entity getEntity() { return entity; }

    @Override
    public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
        return entity != null && !shape.isEmpty() && entity.getY() > pos.getY() + shape.max(Direction.Axis.Y) - 1.0E-5;
    }
}
