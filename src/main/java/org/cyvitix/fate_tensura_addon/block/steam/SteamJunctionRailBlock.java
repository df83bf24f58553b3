/*
 * A rail that can only run straight and never slope, and whose direction comes from one of two
 * sources. A SteamLocomotiveEntity asking on a real Level gets whatever shape its junctionShape
 * method picks for this position. Any other caller gets the shape stored in the block state,
 * reduced to north-south or east-west.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.cyvitix.fate_tensura_addon.entity.SteamLocomotiveEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Straight junction rail whose direction a steam locomotive decides for itself.
 */
public class SteamJunctionRailBlock extends BaseRailBlock {
    public static final MapCodec<SteamJunctionRailBlock> CODEC = simpleCodec(SteamJunctionRailBlock::new);
    /**
     * The straight-shape property leaves out curves but still includes the ascending values.
     */
    public static final EnumProperty<RailShape> SHAPE = BlockStateProperties.RAIL_SHAPE_STRAIGHT;

    public SteamJunctionRailBlock(BlockBehaviour.Properties properties) {
        // true marks the rail as straight-only, so updates from neighbouring rails cannot bend it
        // into a curve.
        super(true, properties);
        registerDefaultState(stateDefinition.any()
                .setValue(SHAPE, RailShape.NORTH_SOUTH)
                .setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends BaseRailBlock> codec() {
        return CODEC;
    }

    @Override
    public Property<RailShape> getShapeProperty() {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE, WATERLOGGED);
    }

    @Override
    public boolean canMakeSlopes(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    public RailShape getRailDirection(BlockState state, BlockGetter level, BlockPos pos,
                                      @Nullable AbstractMinecart cart) {
        // Only a locomotive on a real level picks the junction's shape;
        // everything else sees the plain straight shape
        if (cart instanceof SteamLocomotiveEntity loco && level instanceof Level) {
            return loco.junctionShape(pos);
        }
        RailShape shape = state.getValue(SHAPE);
        // Every stored value except EAST_WEST, ascending ones included, comes back as NORTH_SOUTH.
        // For example, ASCENDING_EAST gives NORTH_SOUTH.
        return shape == RailShape.EAST_WEST ? RailShape.EAST_WEST : RailShape.NORTH_SOUTH;
    }
}
