package org.cyvitix.fate_tensura_addon.item.aozaki;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpaceBoxes;

/**
 * Small Compressed Space Box — opens a space box, catching the looked-at mob if
 * there is one. Using it again while the player's box is open closes it.
 */
public class CompressedSpaceBoxItem extends TrinketItem {

    public static final double REACH = 10.0;
    public static final int COOLDOWN = 3600; // 3 min

    public CompressedSpaceBoxItem(Item.Properties properties) {
        // The box is never consumed; the same item both opens and closes it.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client this only reports success; the box state lives on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResultHolder.success(stack);

        // If the player's own box is open, closing it is the only thing to do.
        SpaceBoxes.Box open = SpaceBoxes.of(server.getServer(), player.getUUID());
        // Closing is checked before the inside check below, so a player can still shut their own
        // box while held or in a pocket.
        if (open != null) {
            SpaceBoxes.close(server.getServer(), open);
            return InteractionResultHolder.consume(stack);
        }
        // No new box while held in one or standing inside a pocket.
        if (SpaceBoxes.holding(player) != null || SpaceBoxes.pocket(server)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.space_box.inside")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        LivingEntity caught = MagecraftHelper.lookTarget(player, REACH);
        // A null catch opens an empty box; if open refuses, the use fails with no message.
        if (!SpaceBoxes.open(server, player, caught)) return InteractionResultHolder.fail(stack);

        // When nothing is caught, the empty component fills the name argument so both keys take
        // the same arguments.
        player.displayClientMessage(Component.translatable(caught != null
                ? "fate_tensura_addon.space_box.caught" : "fate_tensura_addon.space_box.opened",
                caught != null ? caught.getDisplayName() : Component.empty())
                .withStyle(ChatFormatting.DARK_AQUA), true);
        return InteractionResultHolder.consume(stack);
    }
}
