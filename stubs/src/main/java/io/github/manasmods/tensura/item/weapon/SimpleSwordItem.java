// Stand-in for Tensura's SimpleSwordItem: a plain sword of a tier, with a modifier for its special make.
package io.github.manasmods.tensura.item.weapon;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public class SimpleSwordItem extends SwordItem {
    public enum SwordModifier {
        /** Does not burn. */
        FIRE_RESISTED
    }

    public SimpleSwordItem(Tier tier, SwordModifier modifier) {
        super(tier, properties(modifier).attributes(SwordItem.createAttributes(tier, 3, -2.4F)));
    }

    private static Item.Properties properties(SwordModifier modifier) {
        Item.Properties properties = new Item.Properties();
        return modifier == SwordModifier.FIRE_RESISTED ? properties.fireResistant() : properties;
    }
}
