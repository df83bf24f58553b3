// Stand-in for Tensura's HazyBlossomEntity: drifting petals conjured by an art, owned by their caster.
package io.github.manasmods.tensura.entity.magic.misc;

import io.github.manasmods.tensura.entity.TensuraProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class HazyBlossomEntity extends TensuraProjectile {
    public HazyBlossomEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }
}
