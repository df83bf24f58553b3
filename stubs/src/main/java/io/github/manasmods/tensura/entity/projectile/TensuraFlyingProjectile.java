// Stand-in for Tensura's TensuraFlyingProjectile: a magic shot of some size, damage and speed.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.entity.TensuraProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** It hurts the first living thing it hits by its damage, and is spent by any hit. */
public abstract class TensuraFlyingProjectile extends TensuraProjectile {
    private float size = 0.5F;
    private float damage;
    private float speed = 1.0F;

    protected TensuraFlyingProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    protected TensuraFlyingProjectile(EntityType<? extends Projectile> type, Level level, LivingEntity owner) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getEyePosition());
    }

    public float getSize() { return size; }

    public void setSize(float size) { this.size = size; }

    public float getDamage() { return damage; }

    public void setDamage(float damage) { this.damage = damage; }

    public void setSpeed(float speed) { this.speed = speed; }

    /** Sets off in that direction at its speed. */
    public void shootFromRot(Vec3 direction) {
        setDeltaMovement(direction.normalize().scale(speed));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (result.getEntity() instanceof LivingEntity target) target.hurt(getDamageSource(getDamageType(), 0), damage);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        discard();
    }
}
