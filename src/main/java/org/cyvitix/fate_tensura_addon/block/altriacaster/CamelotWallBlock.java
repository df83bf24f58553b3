package org.cyvitix.fate_tensura_addon.block.altriacaster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.altriacaster.CamelotWalls;

/**
 * A wall block that some entities can pass through.
 * <p>
 * Its collision shape is empty for an entity that is not standing on top of it
 * and that {@link CamelotWalls#passes} lets through; for everything else it is a
 * normal solid block.
 */
public class CamelotWallBlock extends Block {

    public CamelotWallBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only a real entity in a full Level can pass. An entity standing on top keeps a solid
        // floor, so it cannot sink through while walking on the wall.
        if (context instanceof EntityCollisionContext entityContext
                && entityContext.getEntity() != null && level instanceof Level gameLevel
                && !context.isAbove(Shapes.block(), pos, false)
                && CamelotWalls.passes(gameLevel, entityContext.getEntity(), pos)) {
            return Shapes.empty();
        }
        // Any other context, including one with no entity, collides as a normal full block.
        return super.getCollisionShape(state, level, pos, context);
    }
}
