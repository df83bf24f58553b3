package org.cyvitix.fate_tensura_addon.item.steam;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/**
 * The medicine module for the Angrboda steam engine. It is fitted into an engine frame like the
 * other engine modules; AngrbodaBlockEntity recognises it as the MEDICINE module.
 */
public class MedicineModuleItem extends Item {

    public MedicineModuleItem(Item.Properties properties) {
        // One per stack and epic, like the other single-stack top modules.
        super(properties.stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GRAY));
    }
}
