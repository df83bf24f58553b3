package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A pane of the veil domed over Morgan's throne. Panes are see-through: the faces between two
 * panes are not drawn, so the shell reads as one sheet, and they cast no shade.
 */
public class ThroneVeilBlock extends Block {

    public ThroneVeilBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        return adjacent.is(this) || super.skipRendering(state, adjacent, direction);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness, as for glass, so the shell does not darken what is inside it.
        return 1.0F;
    }
}
