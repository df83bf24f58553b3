// Stand-in for Tensura's FireBallProjectile: a ball of fire that bursts where it lands and sets the hit alight.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class FireBallProjectile extends TensuraFlyingProjectile {
    private float explosionRadius;
    private int burnTicks;

    public FireBallProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.FIRE_BALL.get(), level, owner);
    }

    public void setExplosionRadius(float radius) { this.explosionRadius = radius; }

    public void setBurnTicks(int ticks) { this.burnTicks = ticks; }

    @Override
    public ResourceKey<DamageType> getDamageType() { return TensuraDamageTypes.FIRE_ELEMENTAL; }

    /** Everything living within the radius takes the damage and burns. */
    @Override
    protected void onHit(HitResult result) {
        if (explosionRadius > 0) {
            for (LivingEntity near : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(explosionRadius),
                    e -> e != getOwner() && e.distanceToSqr(result.getLocation()) <= explosionRadius * explosionRadius)) {
                near.hurt(getDamageSource(getDamageType(), 0), getDamage());
                near.igniteForTicks(burnTicks);
            }
        }
        super.onHit(result);
    }
}
