// Stand-in for Tensura's TensuraToolTiers: Tensura's tool materials, weakest first.
package io.github.manasmods.tensura.item;

import net.minecraft.world.item.Tier;

public enum TensuraToolTiers implements Tier {
    LOW_MAGISTEEL(1561, 3.5F),
    HIGH_MAGISTEEL(2031, 4.5F),
    PURE_MAGISTEEL(3000, 6.0F),
    HIHIIROKANE(4500, 7.0F);

    private final int uses;
    private final float damage;

    TensuraToolTiers(int uses, float damage) {
        this.uses = uses;
        this.damage = damage;
    }

    @Override
    public int getUses() { return uses; }

    @Override
    public float getAttackDamageBonus() { return damage; }
}
