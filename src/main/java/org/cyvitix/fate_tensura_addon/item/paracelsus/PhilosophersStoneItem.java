/*
 * Shows a philosopher's stone's stored MP through the item bar, glint, name and tooltip. Each call
 * reads MP, capacity and grade from PhilosophersStone, and this class keeps no state of its own. A
 * grade above zero selects the A+ name and a gold bar; any other grade gives the A name and a red
 * bar.
 */
package org.cyvitix.fate_tensura_addon.item.paracelsus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.PhilosophersStone;

/**
 * A philosopher's stone holding MP; the bar shows stored MP against capacity.
 */
public class PhilosophersStoneItem extends Item {

    public PhilosophersStoneItem(Properties properties) {
        super(properties);
    }

    /** Glints while it holds any MP. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return PhilosophersStone.mp(stack) > 0;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales the MP-to-capacity ratio onto the 13-pixel bar and rounds it to whole pixels.
        return Math.round(13f * (float) (PhilosophersStone.mp(stack) / PhilosophersStone.capacity(stack)));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Gold as the hex 0xFFD040 for grade above zero; otherwise a red that Mth.color packs from
        // float components.
        return PhilosophersStone.grade(stack) > 0 ? 0xFFD040 : Mth.color(0.85f, 0.12f, 0.18f);
    }

    /** Names the stone by its grade: A or A+. */
    @Override
    public Component getName(ItemStack stack) {
        // Appends .a or .a_plus to the item's description id to choose the translation key.
        return Component.translatable(getDescriptionId(stack)
                + (PhilosophersStone.grade(stack) > 0 ? ".a_plus" : ".a"));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // MP and capacity are cast to long, which drops any fraction, and then formatted with
        // grouping separators, e.g. 1234567 shows as 1,234,567.
        tooltip.add(Component.translatable("item.fate_tensura_addon.philosophers_stone.mp",
                String.format("%,d", (long) PhilosophersStone.mp(stack)),
                String.format("%,d", (long) PhilosophersStone.capacity(stack))).withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("item.fate_tensura_addon.philosophers_stone.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

}
