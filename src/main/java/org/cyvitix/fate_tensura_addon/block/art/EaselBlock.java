package org.cyvitix.fate_tensura_addon.block.art;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Free-standing easel on the floor; the canvas leans back on it, facing the placer. */
public class EaselBlock extends ArtDisplayBlock {

    /**
     * The codec always builds the size index 1 easel; other sizes come only from the constructor.
     */
    public static final MapCodec<EaselBlock> CODEC = simpleCodec(props -> new EaselBlock(props, 1));

    // pixel half-width, half-depth and height of the shape per size index
    private static final int[] HALF = {4, 6, 8};
    private static final int[] DEPTH = {3, 4, 5};
    private static final int[] HEIGHT = {10, 16, 16};

    public EaselBlock(BlockBehaviour.Properties props, int size) {
        super(props, size);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // size indexes the arrays, so it must be 0 to 2. The width runs across the facing and the
        // depth along it; size 1 facing north gives x 2 to 14, z 4 to 12, full height.
        int w = HALF[size], d = DEPTH[size], h = HEIGHT[size];
        return switch (state.getValue(FACING).getAxis()) {
            case X -> box(8 - d, 0, 8 - w, 8 + d, h, 8 + w);
            default -> box(8 - w, 0, 8 - d, 8 + w, h, 8 + d);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The canvas always faces the player who sets the easel down, whichever face was clicked.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
