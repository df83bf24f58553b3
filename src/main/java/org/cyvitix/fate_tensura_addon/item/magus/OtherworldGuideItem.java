/*
 * Provides an item whose use opens a guide screen on the client, while the server only returns a
 * matching success result; the tooltip shows one gray lore line.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.client.magus.GuideClient;

/**
 * The Otherworld guidebook on spirits, beasts and fae: right click opens its guide screen. Unlike
 * the family guides it belongs to no family.
 */
public class OtherworldGuideItem extends Item {

    public OtherworldGuideItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The screen is opened only on the client side; the server's handling of the same use
        // skips it.
        if (level.isClientSide()) {
            GuideClient.openOtherworld();
        }
        // sidedSuccess yields SUCCESS on the client, which swings the arm, and CONSUME on the
        // server, so both sides agree the use happened.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.otherworld_guide.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
