// Stand-in for Minecraft's SculkShriekerBlock: a sculk shrieker (it keeps no block entity here).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SculkShriekerBlock extends BaseEntityBlock {
    public SculkShriekerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SculkShriekerBlock> codec() {
        return simpleCodec(SculkShriekerBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /** An entity steps on it: a shrieker is set off by a player (the stand-in has no shrieks). */
    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }
}
