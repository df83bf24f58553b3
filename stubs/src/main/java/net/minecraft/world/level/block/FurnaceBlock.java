// Stand-in for Minecraft's FurnaceBlock: a furnace holding a FurnaceBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Adds no crackle sound or flame particles when lit, unlike Minecraft's FurnaceBlock.
 */
public class FurnaceBlock extends AbstractFurnaceBlock {
    public FurnaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FurnaceBlock> codec() {
        return simpleCodec(FurnaceBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FurnaceBlockEntity(pos, state);
    }
}
