package org.cyvitix.fate_tensura_addon.block.nobukatsu;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The red spider lily of the Manjusaka fields and the Billionfold marble. It is only ever planted
 * by those, on any ground with a sturdy top face, so unlike other plants it keeps standing on
 * stone; it withers (breaks) once that ground is gone.
 */
public class SpiderLilyBlock extends BushBlock {

    public static final MapCodec<SpiderLilyBlock> CODEC = simpleCodec(SpiderLilyBlock::new);

    /** A slender stem and bloom, centred in the cell. */
    private static final VoxelShape SHAPE = box(4, 0, 4, 12, 13, 12);

    public SpiderLilyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /** Any sturdy top face will do, the same test the fields use when they plant. */
    @Override
    protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) {
        return ground.isFaceSturdy(level, pos, Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
