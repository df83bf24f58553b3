// Stand-in for Minecraft's BlockPlaceContext: where a block item would put its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;
    private final boolean replaceClicked;

    /** The clicked block itself if it can be replaced, otherwise the block next to the clicked face. */
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = getHitResult().getBlockPos();
        this.replaceClicked = getLevel().getBlockState(clicked).canBeReplaced(this);
        this.pos = replaceClicked ? clicked : clicked.relative(getHitResult().getDirection());
    }

    @Override
    public BlockPos getClickedPos() {
        return pos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(pos).canBeReplaced(this);
    }
}
