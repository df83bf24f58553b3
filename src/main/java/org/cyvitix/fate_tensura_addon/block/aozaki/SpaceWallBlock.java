package org.cyvitix.fate_tensura_addon.block.aozaki;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.jetbrains.annotations.Nullable;

/**
 * A wall of closed space standing in for the block it replaced. Its {@link SpaceWallBlockEntity}
 * remembers that block and puts it back once the wall's time runs out.
 */
public class SpaceWallBlock extends Block implements EntityBlock {

    public SpaceWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpaceWallBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Only the server restores the held block; the type check keeps the cast below valid.
        if (level.isClientSide() || type != AozakiItems.SPACE_WALL_BE.get()) return null;
        return (lvl, pos, st, be) -> SpaceWallBlockEntity.serverTick(lvl, pos, st, (SpaceWallBlockEntity) be);
    }
}
