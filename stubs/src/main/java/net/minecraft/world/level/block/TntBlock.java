// Stand-in for Minecraft's TntBlock: TNT, which explodes when set alight.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class TntBlock extends Block {
    public TntBlock(Properties properties) {
        super(properties);
    }

    /** Set alight, the TNT goes off at once (the stand-in has no fused TNT entity). */
    @Override
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {
        if (level.isClientSide()) return;
        level.removeBlock(pos, false);
        level.explode(igniter, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 4.0F, Level.ExplosionInteraction.TNT);
    }
}
