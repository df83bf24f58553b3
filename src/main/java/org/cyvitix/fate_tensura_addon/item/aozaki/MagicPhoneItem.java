/*
 * Drives the Magic Phone between server players. Using the item collects the names of the other
 * online players who carry a phone and sends that list to the user as a PhoneBook payload. The
 * call method delivers a caller's text to one carrier by exact name or to all of them, rings a
 * bell at each, and reports back to the caller. Carrying is decided by GateTreasureEvents.carries
 * for the MAGIC_PHONE item.
 */
package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.event.GateTreasureEvents;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;

/**
 * The Magic Phone. Using it sends the user a book of the other phone-carriers
 * on the server; a call lands as a bell-rung line in the receivers' chat.
 */
public class MagicPhoneItem extends TrinketItem {

    public MagicPhoneItem(Item.Properties properties) {
        super(properties.stacksTo(1));
    }

    /** Does {@code player} carry a Magic Phone? */
    private static boolean carries(Player player) {
        return GateTreasureEvents.carries(
                player, AozakiItems.MAGIC_PHONE.get());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only server players act, so on the client the use just reports success.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
        List<String> names = new ArrayList<>();
        for (ServerPlayer o : sp.server.getPlayerList().getPlayers()) {
            // The user is left out of their own list, and whether the user carries a phone is not
            // checked here.
            if (o != sp && carries(o)) names.add(o.getGameProfile().getName());
        }
        PacketDistributor.sendToPlayer(sp,
                new AozakiPayloads.PhoneBook(names));
        return InteractionResultHolder.consume(stack);
    }

    /** A call: the phone rings for the named player, or for every other
     *  carrier when {@code to} is empty. */
    public static void call(ServerPlayer from, String to, String text) {
        text = text.strip();
        // Blank text after stripping, or a caller without a phone, ends the call silently with no
        // feedback.
        if (text.isEmpty() || !carries(from)) return;
        Component line = Component.translatable(
                "fate_tensura_addon.magic_phone.line", from.getDisplayName(), text)
                .withStyle(ChatFormatting.LIGHT_PURPLE);
        int reached = 0;
        for (ServerPlayer o : from.server.getPlayerList().getPlayers()) {
            // An empty to reaches every other carrier, and otherwise the profile name must match
            // exactly, case included, so 'steve' does not reach 'Steve'. Naming yourself reaches
            // no one.
            if (o != from && carries(o) && (to.isEmpty() || o.getGameProfile().getName().equals(to))) {
                o.sendSystemMessage(line);
                // The bell plays in the receiver's own level at their position, for every player
                // nearby.
                o.level().playSound(null, o.blockPosition(),
                        SoundEvents.NOTE_BLOCK_BELL.value(),
                        SoundSource.PLAYERS, 0.6F, 1.8F);
                reached++;
            }
        }
        // The confirmation shows * for a broadcast, and with zero receivers the caller gets
        // no_answer instead.
        from.sendSystemMessage(reached > 0
                ? Component.translatable("fate_tensura_addon.magic_phone.sent",
                        to.isEmpty() ? "*" : to, text).withStyle(ChatFormatting.DARK_PURPLE)
                : Component.translatable("fate_tensura_addon.magic_phone.no_answer")
                        .withStyle(ChatFormatting.GRAY));
    }
}
