// Stand-in for Tensura's ThrownItemProjectile: a thrown item that hurts what it hits.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ThrownItemProjectile extends TensuraProjectile {
    private final ItemStack item;
    private final boolean breaks;
    private final float damage;

    /** With {@code breaks} the item is used up by the hit; otherwise it drops where it landed. */
    public ThrownItemProjectile(Level level, LivingEntity thrower, ItemStack item, boolean breaks, float damage) {
        super(MiscEntityTypes.THROWN_ITEM.get(), level);
        this.item = item.copy();
        this.breaks = breaks;
        this.damage = damage;
        setOwner(thrower);
        setPos(thrower.getEyePosition());
    }

    public ItemStack getSourceItem() { return item; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (result.getEntity() instanceof LivingEntity target) {
            target.hurt(damageSources().thrown(this, getOwner()), damage);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide() || isRemoved()) return;
        if (!breaks) level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), item.copy()));
        discard();
    }
}
