// Stand-in for Minecraft's TieredItem: an item made of a tool tier.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    /** Without a durability of its own, the item takes its tier's. */
    public TieredItem(Tier tier, Properties properties) {
        super(properties.maxDamage > 0 ? properties : properties.durability(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }
}
