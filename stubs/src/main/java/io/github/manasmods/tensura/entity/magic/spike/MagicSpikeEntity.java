// Stand-in for Tensura's MagicSpikeEntity: a spike that rises from the ground, hurts what it pierces, then sinks.
package io.github.manasmods.tensura.entity.magic.spike;

import io.github.manasmods.tensura.entity.TensuraProjectile;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * It stays where it rises: on its first tick it hurts the living things in its box (not its
 * owner) by its damage, then lasts its life; blows wear down its health until it breaks.
 */
public class MagicSpikeEntity extends TensuraProjectile {
    private float damage;
    private float size = 0.5F;
    private float visualSize = 0.5F;
    private float height = 1.0F;
    private float yaw;
    private float pitch;
    private int life = 100;
    private float health = 20F;

    public MagicSpikeEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setDamage(float damage) { this.damage = damage; }

    public void setSize(float size) { this.size = size; }

    public void setVisualSize(float visualSize) { this.visualSize = visualSize; }

    public void setHeight(float height) { this.height = height; }

    public float getYaw() { return yaw; }

    public void setYaw(float yaw) { this.yaw = yaw; }

    public float getPitch() { return pitch; }

    public void setPitch(float pitch) { this.pitch = pitch; }

    public void setLife(int life) { this.life = life; }

    /** As sturdy as that block would be, scaled to the given health. */
    public void copyBlockHealth(Block block, float health) {
        this.health = health;
    }

    /** The texture the renderer draws it with. */
    public ResourceLocation getTexture() {
        return ResourceLocation.fromNamespaceAndPath("tensura", "textures/entity/spike/magic_spike.png");
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            if (tickCount == 1 && damage > 0) {
                for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(size, height, size), e -> e != getOwner())) {
                    hit.hurt(getDamageSource(getDamageType(), 0), damage);
                }
            }
            if (tickCount >= life || health <= 0) discard();
        }
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        health -= amount;
        return true;
    }
}
