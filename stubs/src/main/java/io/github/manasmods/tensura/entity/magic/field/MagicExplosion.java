// Stand-in for Tensura's MagicExplosion: a blast of magic that hurts everything within its size, once.
package io.github.manasmods.tensura.entity.magic.field;

import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * On its first tick everything living within its size (not its owner) takes the damage; those
 * in the outer half take the secondary damage instead. Limited griefing leaves blocks whole (the
 * stand-in's blast never breaks blocks).
 */
public class MagicExplosion extends TensuraProjectile {
    private float damage;
    private float secondaryDamage;
    private float size = 3.0F;
    private boolean limitedGriefing;

    public MagicExplosion(Level level, LivingEntity owner) {
        super(MiscEntityTypes.MAGIC_EXPLOSION.get(), level);
        setOwner(owner);
        setNoGravity(true);
    }

    public void setDamage(float damage) { this.damage = damage; }

    public void setSecondaryDamage(float damage) { this.secondaryDamage = damage; }

    public void setSize(float size) { this.size = size; }

    public void setLimitedGriefing(boolean limited) { this.limitedGriefing = limited; }

    @Override
    public void tick() {
        baseTick();
        if (level().isClientSide()) return;
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(size),
                e -> e != getOwner() && e.distanceToSqr(this) <= size * size)) {
            boolean inner = target.distanceToSqr(this) <= size * size / 4;
            target.hurt(getDamageSource(getDamageType(), 0), inner ? damage : secondaryDamage);
        }
        discard();
    }
}
