/*
 * An unstackable locomotive item that never places anything itself. On the server, using it on a
 * block in the rails tag only sends an action-bar hint to use a depot. Its tooltip always adds one
 * gray line.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The steam locomotive as an item. Right-clicking rail with it only tells the player to use a depot.
 */
public class SteamLocomotiveItem extends Item {
    public SteamLocomotiveItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Three conditions must all hold: a player exists, the code is running on the server, and
        // the clicked block is in the vanilla rails tag; otherwise the use is silent.
        if (context.getPlayer() != null && !context.getLevel().isClientSide
                && context.getLevel().getBlockState(context.getClickedPos()).is(BlockTags.RAILS)) {
            context.getPlayer().displayClientMessage(
                    Component.translatable("fate_tensura_addon.locomotive.use_depot"), true);
        }
        // PASS is returned in every case, so the click is never treated as handled here.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.steam_locomotive.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
