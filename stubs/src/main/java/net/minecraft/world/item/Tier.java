// Stand-in for Minecraft's Tier: the material grade of a tool or weapon.
package net.minecraft.world.item;

public interface Tier {
    /** Durability of a tool of this tier. */
    int getUses();

    /** Attack damage a weapon of this tier adds. */
    float getAttackDamageBonus();
}
