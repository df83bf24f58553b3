package org.cyvitix.fate_tensura_addon.item.paracelsus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.Elementals;

/**
 * An artificial spirit. Used with an element core in the other hand, it awakens an elemental of
 * that element (see {@link Elementals#awaken}); both are used up.
 */
public class ArtificialSpiritItem extends Item {

    public ArtificialSpiritItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; the server checks and awakens.
        if (!(player instanceof ServerPlayer server)) return InteractionResultHolder.success(stack);
        return Elementals.awaken(server) ? InteractionResultHolder.consume(stack) : InteractionResultHolder.fail(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.artificial_spirit.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
