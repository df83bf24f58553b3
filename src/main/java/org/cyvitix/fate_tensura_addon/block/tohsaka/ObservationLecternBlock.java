package org.cyvitix.fate_tensura_addon.block.tohsaka;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/**
 * The lectern at the centre of each Observation Room. Its block entity holds nothing; it only lets
 * the renderer float the observation tome above the lectern.
 */
public class ObservationLecternBlock extends Block implements EntityBlock {

    /** A lectern's foot plate and post. */
    private static final VoxelShape SHAPE = Shapes.or(box(0, 0, 0, 16, 2, 16), box(4, 2, 4, 12, 14, 12));

    public ObservationLecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ObservationBookBlockEntity(pos, state);
    }

    /**
     * Has no fields, saved data or tick. The room replaces a lectern that lost it, so the tome
     * always shows.
     */
    public static class ObservationBookBlockEntity extends BlockEntity {
        public ObservationBookBlockEntity(BlockPos pos, BlockState state) {
            super((BlockEntityType<?>) TohsakaItems.OBSERVATION_BOOK_BE.get(), pos, state);
        }
    }
}
