// Stand-in for Tensura's MultitoolItem: one tool of a tier that digs as pickaxe, axe and shovel.
package io.github.manasmods.tensura.item.tool;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;

public class MultitoolItem extends Item {
    private final Tier tier;

    public MultitoolItem(Tier tier, Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() { return tier; }
}
