/*
 * Defines an item whose fixed mana capacity, set when the item is built, is exposed through
 * maxMp() and shown in an aqua tooltip.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An item that carries a mana capacity, shown in its tooltip.
 */
public class CircuitItem extends Item {
    /**
     * Held per item, not per stack, so every stack of one registered circuit reports the same
     * capacity.
     */
    private final int maxMp;

    public CircuitItem(Properties properties, int maxMp) {
        super(properties);
        this.maxMp = maxMp;
    }

    public int maxMp() { return maxMp; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // "%,d" groups digits using the default locale, so 12000 becomes "12,000" under an English
        // locale.
        tip.add(Component.translatable("fate_tensura_addon.circuit.tooltip", String.format("%,d", maxMp))
                .withStyle(ChatFormatting.AQUA));
    }
}
