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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.altriacaster.AvalonTrial;

/**
 * A sword in stone made of two pieces: the stepped stone base and, two blocks
 * above it, the hilt. Using either piece starts the selection at the base
 * position.
 */
public class SiteOfSelectionBlock extends Block {

    /** True for the upper hilt piece, false for the stone base. */
    public static final BooleanProperty TOP = BooleanProperty.create("top");

    /** Stepped stone base with the lower part of the blade. */
    private static final VoxelShape BASE = Shapes.or(
            Block.box(-15, 0, -15, 31, 6, 31),
            Block.box(-11, 6, -11, 27, 12, 27),
            Block.box(-7, 12, -6, 22, 23, 22),
            Block.box(6.5, 23, 7.0, 9.5, 32, 9.0)
    );

    /** Blade end, cross-guard and grip of the hilt piece. */
    private static final VoxelShape HILT = Shapes.or(
            Block.box(6.5, 0, 7.0, 9.5, 6, 9.0),
            Block.box(-1, 6, 6.5, 17, 8.5, 9.5),
            Block.box(6.25, 8.5, 6.25, 9.75, 16, 9.75)
    );

    public SiteOfSelectionBlock(Properties properties) {
        super(properties);
        // Placed as the base piece by default; the hilt sets TOP itself.
        registerDefaultState(stateDefinition.any().setValue(TOP, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Boxes are in sixteenths of a block. BASE spans -15 to 31, nearly three blocks wide, and
        // rises to 32, filling the block above, so the hilt two blocks up sits on its top.
        return state.getValue(TOP) ? HILT : BASE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; the selection itself runs on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // A hilt click is mapped down two blocks, so select always receives the base position.
            AvalonTrial.select(serverPlayer, state.getValue(TOP) ? pos.below(2) : pos);
        }
        return InteractionResult.CONSUME;
    }
}
