// Stand-in for Minecraft's PowderSnowBlock: powder snow, which entities sink into unless they can walk on it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PowderSnowBlock extends Block {
    public PowderSnowBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (context instanceof EntityCollisionContext entityContext && entityContext.getEntity() != null
                && canEntityWalkOnPowderSnow(entityContext.getEntity()) && context.isAbove(Shapes.block(), pos, false))
            return Shapes.block();
        return Shapes.empty();
    }

    /** Mobs of the walkable tag stay on top of powder snow (the stand-in has no leather boots, the host's other way). */
    public static boolean canEntityWalkOnPowderSnow(Entity entity) {
        return entity.getType() != null && entity.getType().is(EntityTypeTags.POWDER_SNOW_WALKABLE_MOBS);
    }
}
