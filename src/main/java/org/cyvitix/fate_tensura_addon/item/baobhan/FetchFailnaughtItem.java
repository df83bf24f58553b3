/*
 * Variant of the parent bow item that fires through VacuumArrows at fixed intervals while it is
 * held in use, and shows two tooltip lines.
 */
package org.cyvitix.fate_tensura_addon.item.baobhan;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.item.tristan.FailnaughtItem;
import org.cyvitix.fate_tensura_addon.item.tristan.VacuumArrows;

/**
 * Failnaught 的变体：使用期间每 {@link #INTERVAL} 刻经 {@link VacuumArrows} 放出一发。
 */
public class FetchFailnaughtItem extends FailnaughtItem {

    public static final int INTERVAL = 7;

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Shots are created only on the server, so each one exists once and is not duplicated on
        // the client.
        if (level.isClientSide()) return;
        // 每 INTERVAL 刻放出一发。
        if ((getUseDuration(stack, entity) - remainingUseDuration) % INTERVAL == 0) {
            // The elapsed ticks are the use duration minus the remaining ticks. A shot fires
            // whenever the elapsed count is a multiple of INTERVAL: 0, 7, 14 and so on.
            VacuumArrows.loose(entity, true);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.fetch_failnaught.tooltip").withStyle(ChatFormatting.LIGHT_PURPLE));
        tip.add(Component.translatable("item.fate_tensura_addon.fetch_failnaught.tooltip2").withStyle(ChatFormatting.GRAY));
    }
}
