package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One cell of the light rails ringing the back of Morgan's throne hall. The layout sets every
 * property when it lays the ring, and the rail never recomputes them:
 * <ul>
 *   <li>NORTH, SOUTH, EAST, WEST: the sides where the next rail cell lies;</li>
 *   <li>POST: an end of the arc, resting on a post below;</li>
 *   <li>SPINE: a spine hangs below this cell;</li>
 *   <li>OUT: the side of a straight run facing the seat (north on corners and junctions).</li>
 * </ul>
 */
public class ThroneRailBlock extends Block {

    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty POST = BooleanProperty.create("post");
    public static final BooleanProperty SPINE = BooleanProperty.create("spine");
    public static final DirectionProperty OUT = DirectionProperty.create("out",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    /** The rail's core, a 4-pixel bar through the middle of the cell. */
    private static final VoxelShape NODE = box(6, 6, 6, 10, 10, 10);
    private static final VoxelShape ARM_N = box(6, 6, 0, 10, 10, 6);
    private static final VoxelShape ARM_S = box(6, 6, 10, 10, 10, 16);
    private static final VoxelShape ARM_E = box(10, 6, 6, 16, 10, 10);
    private static final VoxelShape ARM_W = box(0, 6, 6, 6, 10, 10);
    /** The foot an arc end rests on, down to the post below. */
    private static final VoxelShape FOOT = box(6, 0, 6, 10, 6, 10);

    /**
     * Every combination of the four arms and the foot, indexed by the bits north 1, south 2,
     * east 4, west 8 and post 16.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[32];

    static {
        for (int bits = 0; bits < SHAPES.length; bits++) {
            VoxelShape shape = NODE;
            if ((bits & 1) != 0) shape = Shapes.or(shape, ARM_N);
            if ((bits & 2) != 0) shape = Shapes.or(shape, ARM_S);
            if ((bits & 4) != 0) shape = Shapes.or(shape, ARM_E);
            if ((bits & 8) != 0) shape = Shapes.or(shape, ARM_W);
            if ((bits & 16) != 0) shape = Shapes.or(shape, FOOT);
            SHAPES[bits] = shape;
        }
    }

    public ThroneRailBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(SOUTH, false).setValue(EAST, false).setValue(WEST, false)
                .setValue(POST, false).setValue(SPINE, false).setValue(OUT, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, EAST, WEST, POST, SPINE, OUT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        int bits = (state.getValue(NORTH) ? 1 : 0) | (state.getValue(SOUTH) ? 2 : 0)
                | (state.getValue(EAST) ? 4 : 0) | (state.getValue(WEST) ? 8 : 0)
                | (state.getValue(POST) ? 16 : 0);
        return SHAPES[bits];
    }
}
