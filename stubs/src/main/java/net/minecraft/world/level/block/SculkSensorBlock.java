// Stand-in for Minecraft's SculkSensorBlock: a sculk sensor (it keeps no block entity here).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SculkSensorBlock extends BaseEntityBlock {
    public SculkSensorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SculkSensorBlock> codec() {
        return simpleCodec(SculkSensorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /** An entity steps on it: a sensor hears the step (the stand-in has no vibrations). */
    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }
}
