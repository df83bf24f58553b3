// Stand-in for Tensura's SimpleSpearItem: a spear of a tier, hitting from further off.
package io.github.manasmods.tensura.item.weapon;

import net.minecraft.world.item.Tier;

public class SimpleSpearItem extends TensuraSwordItem {
    public SimpleSpearItem(Tier tier, Properties properties) {
        super(tier, properties.attributes(TensuraSwordItem.createAttributes(tier, 3, -2.8F, 1.0, 0.0, 0.0, 0.0)));
    }
}
