// Stand-in for Tensura's WaterBallProjectile: a ball of water cast from the owner's eyes.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WaterBallProjectile extends TensuraFlyingProjectile {
    public WaterBallProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.WATER_BALL.get(), level, owner);
    }

    @Override
    public ResourceKey<DamageType> getDamageType() { return TensuraDamageTypes.WATER_ELEMENTAL; }
}
