// Stand-in for Tensura's FireBoltProjectile: a bolt of fire cast from the owner's eyes.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FireBoltProjectile extends TensuraFlyingProjectile {
    public FireBoltProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.FIRE_BOLT.get(), level, owner);
    }

    @Override
    public ResourceKey<DamageType> getDamageType() { return TensuraDamageTypes.FIRE_ELEMENTAL; }
}
