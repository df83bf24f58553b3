package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** The keyed trinket family: the tooltip names the key bindings that use them. */
public class TrinketItem extends Item {
    public TrinketItem(Properties properties) {
        super(properties);
    }

    // the live keybind names, rendered for the tooltip
    protected static Object[] keys() {
        // This order is the argument order the tooltip translation refers to. Reordering swaps the
        // key names shown.
        return new Object[]{
                Component.keybind("key.fate_tensura_addon.body"),
                Component.keybind("key.fate_tensura_addon.glasses"),
                Component.keybind("key.fate_tensura_addon.spirit_grip")
        };
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // The translated text is resolved to a string and split on newlines, because one component
        // renders as a single line. Each piece becomes its own grey line.
        for (String line : Component.translatable(getDescriptionId() + ".tooltip", keys()).getString().split("\n"))
            lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
    }
}
