/*
 * Adds a placement check to the depot block's item and limits a stack to one item. Before placing,
 * it checks each of the 35 part positions, computed by LocomotiveDepotBlock.parts with the same
 * facing that getStateForPlacement gives. If any position is occupied or outside build height,
 * placement fails and the item is kept.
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/**
 * Item of the depot; it only places when the whole 3×4×3 volume around the
 * clicked position is free, before the item is consumed.
 */
public class LocomotiveDepotItem extends BlockItem {
    public LocomotiveDepotItem(Block block, Item.Properties properties) {
        super(block, properties.stacksTo(1));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        BlockPos core = context.getClickedPos();
        // The opposite of the player's direction matches the FACING the block will take, so the
        // volume checked here is the one setPlacedBy fills.
        for (BlockPos p : LocomotiveDepotBlock.parts(core, context.getHorizontalDirection().getOpposite())) {
            if (!context.getLevel().getBlockState(p).canBeReplaced() || context.getLevel().isOutsideBuildHeight(p)) {
                // The message is sent only from the server so that the player does not see it
                // twice; both sides still return FAIL.
                if (context.getPlayer() != null && !context.getLevel().isClientSide) {
                    context.getPlayer().displayClientMessage(Component.translatable("fate_tensura_addon.depot.no_room")
                            .withStyle(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
        }
        // The core cell itself is checked by the normal BlockItem placement.
        return super.place(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Adds a single gray hint line and does not call the superclass.
        tooltip.add(Component.translatable("block.fate_tensura_addon.locomotive_depot.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
