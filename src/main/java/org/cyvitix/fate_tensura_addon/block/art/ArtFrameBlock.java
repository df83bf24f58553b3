/*
 * A wall-hung display block whose outline is a one-pixel-thick square against one side of its
 * cell, sized by an index into a half-width table. The shape is picked from the facing set at
 * placement: a horizontal clicked face is used as is, while a floor or ceiling click faces the
 * sheet back toward the player.
 */
package org.cyvitix.fate_tensura_addon.block.art;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Vertical art sheet on a wall plane. */
public class ArtFrameBlock extends ArtDisplayBlock {

    /**
     * The codec rebuilds the block with size index 1, so instances made through it use the 7-pixel
     * half-width.
     */
    public static final MapCodec<ArtFrameBlock> CODEC = simpleCodec(props -> new ArtFrameBlock(props, 1));

    // pixel half-width of the shape per size index
    private static final int[] HALF = {4, 7, 8};

    public ArtFrameBlock(BlockBehaviour.Properties props, int size) {
        super(props, size);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // size indexes HALF, so it must be 0, 1 or 2; size 1 gives h = 7, a square spanning pixels
        // 1 to 15 on both in-plane axes.
        int h = HALF[size];
        return switch (state.getValue(FACING)) {
            // Facing SOUTH puts the sheet in the z = 0..1 slab, on the north side of the cell, so
            // it hangs on the wall behind it.
            case SOUTH -> box(8 - h, 8 - h, 0, 8 + h, 8 + h, 1);
            case NORTH -> box(8 - h, 8 - h, 15, 8 + h, 8 + h, 16);
            case EAST -> box(0, 8 - h, 8 - h, 1, 8 + h, 8 + h);
            case WEST -> box(15, 8 - h, 8 - h, 16, 8 + h, 8 + h);
            // Vertical facings do not occur through getStateForPlacement below, but they fall back
            // to the NORTH shape.
            default -> box(8 - h, 8 - h, 15, 8 + h, 8 + h, 16);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // For a floor or ceiling click the opposite of the player's horizontal direction is used,
        // so the sheet faces the player.
        return defaultBlockState().setValue(FACING, face.getAxis().isHorizontal() ? face
                : context.getHorizontalDirection().getOpposite());
    }
}
