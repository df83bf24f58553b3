package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/**
 * Base of the Gate of Babylon's plain treasures (the staffs, the levitation treasure and the
 * carried treasures): one per stack, fire-resistant and epic, each with its own lore line. Being
 * in the ".item.gilgamesh." package puts them in the relics tab.
 */
public class TreasureItem extends Item {

    protected TreasureItem() {
        super(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));
    }

    /** The treasure's lore line, keyed by its own description id. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(this.getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GRAY));
    }
}
