// Stand-in for Tensura's KunaiItem: a short blade that is also thrown.
package io.github.manasmods.tensura.item.weapon.ranged;

import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public class KunaiItem extends SwordItem {
    private final float thrownDamage;

    public KunaiItem(Tier tier, float thrownDamage, Properties properties) {
        super(tier, properties.attributes(SwordItem.createAttributes(tier, 1, -2.0F)));
        this.thrownDamage = thrownDamage;
    }

    /** Damage of the kunai when thrown. */
    public float getBaseProjectileDamage() { return thrownDamage; }
}
