/*
 * Block item for the Angrboda core that stacks to one and refuses placement unless every position
 * listed by AngrbodaBlock.parts for the target position is replaceable and inside build height.
 * Only when all pass does it hand over to normal BlockItem placement; a failure returns early and
 * shows a red action-bar message on the server side. The tooltip adds one gray translated line.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** The Angrboda core's item carries the *whole* footprint check before it places. */
public class AngrbodaItem extends BlockItem {

    public AngrbodaItem(Block block, Item.Properties props) {
        super(block, props.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // For a BlockPlaceContext this is the position the block would go into, so the footprint
        // is laid out around the real target.
        BlockPos core = context.getClickedPos();
        for (BlockPos p : AngrbodaBlock.parts(core)) {
            // A single blocked or out-of-height position stops the loop, so nothing of the
            // structure is placed.
            if (!context.getLevel().getBlockState(p).canBeReplaced() || context.getLevel().isOutsideBuildHeight(p)) {
                // The player is null for non-player placement; the server-side check keeps the
                // message from being shown twice.
                if (context.getPlayer() != null && !context.getLevel().isClientSide) {
                    context.getPlayer().displayClientMessage(
                            Component.translatable("fate_tensura_addon.angrboda.no_room").withStyle(ChatFormatting.RED), true);
                }
                // Returning before super.place means no block is set and the item is not used up.
                return InteractionResult.FAIL;
            }
        }
        return super.place(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.translatable("block.fate_tensura_addon.steam_engine_angrboda.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
