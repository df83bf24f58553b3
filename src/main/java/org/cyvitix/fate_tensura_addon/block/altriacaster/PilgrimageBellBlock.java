package org.cyvitix.fate_tensura_addon.block.altriacaster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.altriacaster.Bells;

/**
 * One of the six Bells of Pilgrimage, hanging from the roof of its shrine. Using it rings that
 * bell for the player ({@link Bells#ring}); the bell itself is the keystone the ring is drawn
 * around.
 */
public class PilgrimageBellBlock extends Block {

    /** Which bell this is, 0 to {@link Bells#COUNT} - 1; the index into {@link Bells#IDS}. */
    public static final IntegerProperty BELL = IntegerProperty.create("bell", 0, Bells.COUNT - 1);

    /** Bell body, lip and the short stem up to the chain. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(5, 6, 5, 11, 13, 11),
            Block.box(4, 4, 4, 12, 6, 12),
            Block.box(7, 13, 7, 9, 16, 9));

    public PilgrimageBellBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BELL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BELL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only swings the hand; the ring, its cooldown and its reward run on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            Bells.ring(serverPlayer, pos, state.getValue(BELL));
        }
        return InteractionResult.CONSUME;
    }
}
