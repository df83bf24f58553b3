/*
 * Fully emissive fire particles of three kinds, drawn in the FATE_GLOW render type. The
 * constructor picks upward acceleration, drag, lifetime and size for the given kind. Each tick
 * adds the acceleration, moves, applies drag, advances the sprite, and then reshapes size, alpha
 * or colour along the fraction of life used. Provider binds a sprite set and one kind, so each
 * particle type gets its own provider.
 */
package org.cyvitix.fate_tensura_addon.client.gawain;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.client.particle.FateParticleRenderTypes;

public class SolarParticle extends TextureSheetParticle {

    public enum Kind {
        /** Rising flame; streams when spawned with speed. */
        FLAME,
        /** Short-lived, large glowing core. */
        CORE,
        /** Small falling sparks that die on touching the ground. */
        SPARK
    }

    private final Kind kind;
    private final SpriteSet sprites;

    /**
     * Size chosen at spawn; every per-tick size curve scales this value rather than the current
     * size.
     */
    private final float baseSize;
    private float rise;
    private float drag;
    /**
     * A FLAME spawned with a speed above 0.2 per tick: it keeps its velocity longer, starts
     * smaller and stretches while fading, instead of swelling and burning out in place.
     */
    private boolean stream;

    /**
     * Velocities are assigned again after super, replacing whatever the base constructor stored,
     * so the particle moves exactly as spawned.
     */
    SolarParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                  SpriteSet sprites, Kind kind) {
        super(level, x, y, z, vx, vy, vz);
        this.kind = kind;
        this.sprites = sprites;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // Particles pass through blocks by default; only SPARK turns collision on, which lets
        // onGround become true.
        this.hasPhysics = false;

        switch (kind) {
            case FLAME -> {
                // Compares squared speed, so 0.04 is a speed of 0.2 blocks per tick.
                this.stream = vx * vx + vy * vy + vz * vz > 0.04D;
                this.rise = stream ? 0.004F : 0.025F;
                this.drag = stream ? 0.93F : 0.90F;
                this.lifetime = stream ? 14 + this.random.nextInt(8) : 14 + this.random.nextInt(8);
                this.quadSize = stream ? 0.25F + this.random.nextFloat() * 0.15F
                        : 0.5F + this.random.nextFloat() * 0.5F;
                this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
                this.roll = this.oRoll = (this.random.nextFloat() - 0.5F) * 0.4F;
            }
            case CORE -> {
                this.rise = 0.0F;
                this.drag = 0.8F;
                this.lifetime = 6 + this.random.nextInt(4);
                this.quadSize = 1.2F + this.random.nextFloat() * 0.6F;
            }
            case SPARK -> {
                this.rise = -0.02F;
                this.drag = 0.96F;
                this.lifetime = 18 + this.random.nextInt(14);
                this.quadSize = 0.06F + this.random.nextFloat() * 0.06F;
                this.hasPhysics = true;
            }
        }
        this.baseSize = this.quadSize;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // The check uses age before the increment, so a particle runs lifetime ticks, and f below
        // reaches at most 1.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // rise acts as acceleration added before the move; drag is applied after it, so it damps
        // the next tick's step.
        this.yd += this.rise;
        this.move(this.xd, this.yd, this.zd);
        this.xd *= drag;
        this.yd *= drag;
        this.zd *= drag;

        float f = (float) this.age / (float) this.lifetime;
        this.setSpriteFromAge(sprites);

        switch (kind) {
            case FLAME -> {
                // A streaming flame grows long and fades linearly;
                // a still one swells in the middle and burns out.
                this.quadSize = stream
                        ? this.baseSize * (1.0F + f * 4.0F)
                        : this.baseSize * (0.7F + 0.6F * Mth.sin(f * Mth.PI));
                // The quadratic fade keeps a still flame bright longer; at f = 0.5 its alpha is
                // 0.75, against 0.5 for a stream.
                this.alpha = stream ? 1.0F - f : 1.0F - f * f;
            }
            case CORE -> {
                // Grows slightly while fading out.
                this.quadSize = this.baseSize * (1.0F + f * 0.5F);
                this.alpha = 1.0F - f;
            }
            case SPARK -> {
                // Cooling embers fall from gold toward deep orange.
                this.rCol = 1.0F;
                // Over its life green drops from 0.95 to 0.35, blue from 0.6 to 0.05, and alpha
                // from 1 to 0.2.
                this.gCol = 0.95F - 0.6F * f;
                this.bCol = 0.6F - 0.55F * f;
                this.alpha = 1.0F - f * 0.8F;
                // onGround is set by the collision that is enabled for sparks only.
                if (this.onGround) {
                    this.remove();
                }
            }
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Fully emissive.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    /**
     * Holds one sprite set and one kind; every particle it creates gets both.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new SolarParticle(level, x, y, z, vx, vy, vz, this.sprites, this.kind);
        }
    }
}
