/*
 * Detachable magazine that stacks to one and stores its round count in custom data. Using it while
 * the other hand holds rounds moves up to the missing amount into it. The tooltip and the item bar
 * both show the count against CAPACITY, and withRounds() builds a magazine that already holds a
 * given count.
 */
package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;

/** Calico detachable magazine. Use it with {@link KiritsuguItems#PARABELLUM_ROUND}s in the other hand to load. */
public class MagazineItem extends Item {

    /**
     * use() never fills a magazine beyond this value, and the item bar is scaled against it.
     */
    public static final int CAPACITY = 50;
    private static final String ROUNDS = "fate_rounds";

    public MagazineItem() { super(new Properties().stacksTo(1)); }

    public static int rounds(ItemStack stack) {
        // Returns -1 for an empty stack, so callers can tell "no magazine" apart from a magazine
        // that holds 0 rounds, which is what missing data gives.
        if (stack.isEmpty()) return -1;                              // empty-stack sentinel
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd == null ? 0 : cd.copyTag().getInt(ROUNDS);
    }

    /** A new magazine holding {@code rounds}. */
    public static ItemStack withRounds(int rounds) {
        ItemStack stack = new ItemStack((ItemLike) KiritsuguItems.CALICO_MAGAZINE.get());
        set(stack, rounds);
        return stack;
    }

    private static void set(ItemStack stack, int rounds) {
        // Overwrites only the round count and keeps any other custom data keys.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, c -> c.putInt(ROUNDS, rounds));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack mag = player.getItemInHand(hand);
        // For example, a magazine holding 35 rounds is missing 15. A full magazine returns pass,
        // so the use goes on to other handling.
        int missing = CAPACITY - rounds(mag);
        if (missing <= 0) return InteractionResultHolder.pass(mag);
        // The client only reports success; the rounds are counted and moved on the server.
        if (level.isClientSide()) return InteractionResultHolder.success(mag);
        ItemStack ammo = player.getItemInHand(hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        int loaded = 0;
        if (ammo.is(KiritsuguItems.PARABELLUM_ROUND.get())) {
            // With 15 rounds missing and 64 rounds held, 15 are loaded and 49 remain. In creative
            // mode the held rounds are not reduced.
            loaded = Math.min(missing, ammo.getCount());
            if (!player.getAbilities().instabuild) ammo.shrink(loaded);
        }
        // Reached when the other hand holds no rounds. The true flag shows the message above the
        // hotbar instead of in chat.
        if (loaded <= 0) {
            player.displayClientMessage(Component.translatable("item.fate_tensura_addon.calico_magazine.no_rounds")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(mag);
        }
        set(mag, rounds(mag) + loaded);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CROSSBOW_LOADING_MIDDLE.value(), SoundSource.PLAYERS, 0.8F, 1.4F);
        return InteractionResultHolder.consume(mag);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.calico_m950.rounds", rounds(stack), CAPACITY)
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return true; }

    @Override
    public int getBarWidth(ItemStack stack) { return Math.round(13f * rounds(stack) / CAPACITY); }

    @Override
    public int getBarColor(ItemStack stack) { return 0xD9B44A; }
}
