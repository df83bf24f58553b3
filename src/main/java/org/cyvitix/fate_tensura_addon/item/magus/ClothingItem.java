package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An outfit for a homunculus body. Used on an owned lesser homunculus, the body puts it on and
 * hands back its previous outfit; the outfit is named by this item's registry path, which is also
 * how the previous outfit is turned back into an item.
 */
public class ClothingItem extends Item {

    public ClothingItem(Item.Properties properties) {
        super(properties.stacksTo(1));
    }

    /** The outfit id: this item's registry path, e.g. "maid_outfit". */
    public String outfit() {
        return BuiltInRegistries.ITEM.getKey(this).getPath();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.clothing.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
