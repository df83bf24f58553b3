/*
 * A horse used only as an effect: the constructor turns off physics, gravity, AI and damage, and
 * charge then sets a fixed per-tick velocity, a lifetime and the facing. On the server each tick
 * moves it by that velocity until life runs out, and then discards it. On the client each tick
 * only drives the run animation and spawns flame particles. It is never written to disk.
 */
package org.cyvitix.fate_tensura_addon.entity.takeda;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;

/**
 * Flaming horse that charges in a straight line with a fixed velocity
 * and disappears once its life runs out.
 */
public class FieryCavalryEntity extends AbstractHorse {

    private Vec3 velocity = Vec3.ZERO;
    /**
     * Without a call to charge, the horse stays still for 40 ticks.
     */
    private int life = 40;

    public FieryCavalryEntity(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setNoAi(true);
        this.setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createBaseHorseAttributes();
    }

    public void charge(Vec3 velocity, int life) {
        this.velocity = velocity;
        this.life = life;
        // Face it forward
        float yaw = (float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z));
        this.setYRot(yaw);
        // Setting the old yaw too keeps the first frame from turning in from a stale angle.
        this.yRotO = yaw;
        this.yHeadRot = yaw;
        this.yBodyRot = yaw;
    }

    @Override
    public void tick() {
        super.tick();
        // The client returns early, so position and lifetime are only updated on the server.
        if (level().isClientSide) {
            // Keep the running animation going on the client
            walkAnimation.update(1, 0.6f);
            // Of six particles, the first is a solar flame and the rest are crimson, scattered 2.5
            // blocks across and up to 4.2 blocks high.
            for (int i = 0; i < 6; i++) {
                level().addParticle(
                    i == 0
                        ? (ParticleOptions) AllParticles.SOLAR_FLAME.get()
                        : (ParticleOptions) AllParticles.CRIMSON_FLAME.get(),
                    getX() + (random.nextDouble() - 0.5) * 2.5,
                    getY() + random.nextDouble() * 4.2,
                    getZ() + (random.nextDouble() - 0.5) * 2.5,
                    0,
                    0.02,
                    0
                );
            }
            return;
        }
        // Decrement before the check means a life of 40 moves 40 times and is discarded on the
        // 41st tick.
        if (--life < 0) {
            discard();
            return;
        }
        // The position is set directly, with no collision, since noPhysics is on.
        this.setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
        this.setYRot(this.getYRot());
        // Re-pins body and head yaw to the charge yaw every tick.
        this.yBodyRot = this.yHeadRot = this.getYRot();
    }

    // Always counts as saddled
    @Override
    public boolean isSaddled() { return true; }

    // Cannot be hurt
    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }

    @Override
    public boolean isPushable() { return false; }

    /**
     * Not saving the horse means a charge never survives a reload.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    protected void dropEquipment() { /* drops nothing */ }
}
