// Stand-in for Minecraft's SmokerBlock: a smoker holding a SmokerBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Adds no smoke particles when lit, unlike Minecraft's SmokerBlock.
 */
public class SmokerBlock extends AbstractFurnaceBlock {
    public SmokerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SmokerBlock> codec() {
        return simpleCodec(SmokerBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokerBlockEntity(pos, state);
    }
}
