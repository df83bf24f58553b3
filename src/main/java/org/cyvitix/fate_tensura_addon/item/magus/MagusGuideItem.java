package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.client.magus.GuideClient;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;

/**
 * A family's guidebook: right click opens that family's guide screen.
 *
 * A player receives each family's guide at most once: a per-family flag in the persisted
 * player data keeps every later grant quiet.
 */
public class MagusGuideItem extends Item {
    private static final String GIVEN = "fate_guide_given_";

    private final MagusFamily family;
    private final int pages;

    public MagusGuideItem(MagusFamily family, int pages, Properties properties) {
        super(properties);
        this.family = family;
        this.pages = pages;
    }

    public MagusFamily family() {
        return family;
    }

    public int pages() {
        return pages;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            // The screen opens on the client only; the server just reports success.
            GuideClient.open(family, pages);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.magus_guide.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Deliver {@code guide} to {@code player} at most once per family, dropping it if the
     * inventory is full.
     */
    public static void giveOnce(Player player, MagusFamily family, ItemStack guide) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (persisted.getBoolean(GIVEN + family.id())) {
            return;
        }
        // The flag is set before delivery, so the grant counts even when the book has to be
        // dropped.
        persisted.putBoolean(GIVEN + family.id(), true);
        // getCompound returns a detached empty tag when the key is missing, so the tag must be put
        // back for the flag to persist.
        player.getPersistentData().put("PlayerPersisted", persisted);
        // The name is read first, as add empties the stack it takes in.
        Component name = guide.getHoverName();
        // add returns false when the stack does not fit entirely; what is left is dropped at the
        // player.
        if (!player.getInventory().add(guide)) {
            player.drop(guide, false);
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.guide.received", name)
                .withStyle(ChatFormatting.GOLD), false);
    }
}
