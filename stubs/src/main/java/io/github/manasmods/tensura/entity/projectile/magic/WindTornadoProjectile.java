// Stand-in for Tensura's WindTornadoProjectile: a whirlwind whose blades cut what it passes.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WindTornadoProjectile extends TensuraFlyingProjectile {
    private float bladeDamage;

    public WindTornadoProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.WIND_TORNADO.get(), level, owner);
    }

    public void setBladeDamage(float damage) { this.bladeDamage = damage; }

    @Override
    public ResourceKey<DamageType> getDamageType() { return TensuraDamageTypes.WIND_ELEMENTAL; }

    /** Living things brushing the whirlwind take its blade damage each tick. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || bladeDamage <= 0 || isRemoved()) return;
        for (LivingEntity near : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(getSize()), e -> e != getOwner())) {
            near.hurt(getDamageSource(getDamageType(), 0), bladeDamage);
        }
    }
}
