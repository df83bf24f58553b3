// Stand-in for Tensura's KunaiProjectile: a thrown kunai; loyalty brings it back to its thrower.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class KunaiProjectile extends AbstractArrow {
    private int loyaltyLevel;

    /** Thrown like an arrow carrying the kunai as its pickup; {@code noPickup}: it cannot be picked up again. */
    public KunaiProjectile(Level level, LivingEntity thrower, ItemStack kunai, boolean noPickup) {
        super(MiscEntityTypes.KUNAI.get(), thrower, level, kunai, null);
        if (noPickup) pickup = Pickup.DISALLOWED;
    }

    public int getLoyaltyLevel() { return loyaltyLevel; }

    public void setLoyaltyLevel(int level) { this.loyaltyLevel = level; }

    @Override
    protected ItemStack getDefaultPickupItem() { return ItemStack.EMPTY; }
}
