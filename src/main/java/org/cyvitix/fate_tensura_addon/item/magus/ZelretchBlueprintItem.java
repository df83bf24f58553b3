package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.MagusProgress;

/**
 * Zelretch's Blueprint, handed to a Tohsaka magus at stage 4. Studying it (using it) consumes the
 * sheet and raises the {@code zelretch_blueprint} progress to 2, which lets the Kaleidoscope
 * Forge make the Jewel Sword and stops further blueprints from being handed out.
 */
public class ZelretchBlueprintItem extends Item {

    /** The progress value that counts as studied; the handout stores 1. */
    public static final int STUDIED = 2;

    public ZelretchBlueprintItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.success(stack);
        if (MagusProgress.count(player, MagusProgress.ZELRETCH_BLUEPRINT) >= STUDIED) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.zelretch_blueprint.known")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        MagusProgress.set(player, MagusProgress.ZELRETCH_BLUEPRINT, STUDIED);
        // Creative players keep the sheet.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.zelretch_blueprint.studied")
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.zelretch_blueprint.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
