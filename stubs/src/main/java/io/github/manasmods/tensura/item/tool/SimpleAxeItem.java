// Stand-in for Tensura's SimpleAxeItem: a plain axe of a tier, with a modifier for its special make.
package io.github.manasmods.tensura.item.tool;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public class SimpleAxeItem extends AxeItem {
    public enum AxeModifier {
        /** Hihiirokane: does not burn. */
        HIHIIROKANE
    }

    public SimpleAxeItem(Tier tier, AxeModifier modifier) {
        super(tier, properties(modifier).attributes(SwordItem.createAttributes(tier, 6, -3.0F)));
    }

    private static Item.Properties properties(AxeModifier modifier) {
        Item.Properties properties = new Item.Properties();
        return modifier == AxeModifier.HIHIIROKANE ? properties.fireResistant() : properties;
    }
}
