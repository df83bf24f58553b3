// Stand-in for Minecraft's BaseRailBlock: a rail, straight-only or able to curve, with its shape property.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BaseRailBlock extends Block {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final boolean isStraight;

    protected BaseRailBlock(boolean isStraight, Properties properties) {
        super(properties);
        this.isStraight = isStraight;
    }

    @Override
    protected abstract MapCodec<? extends BaseRailBlock> codec();

    public abstract Property<RailShape> getShapeProperty();

    public boolean canMakeSlopes(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    public RailShape getRailDirection(BlockState state, BlockGetter level, BlockPos pos, AbstractMinecart cart) {
        return state.getValue(getShapeProperty());
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always a flat box two sixteenths high in this stub, whereas Minecraft gives ascending
        // rails a half-block-high box.
        return box(0, 0, 0, 16, 2, 16);
    }
}
