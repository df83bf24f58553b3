/*
 * Implements a full-bright particle whose form is set by the shard flag that the Provider passes
 * in. The constructor randomises lifetime, size, hue, hue speed, spin and starting roll. It then
 * either keeps the given velocity (shard) or stores a target point and the reversed offset back to
 * the spawn point (spiral). Each tick, tick advances the hue and sprite, moves the particle by its
 * form, and removes it once its age passes its lifetime; tint turns the growing hue into an RGB
 * colour.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Prism-coloured particle in two forms. The "shard" form flies with its
 * velocity, slows down, tumbles and fades out; the other form spirals in from
 * its spawn point to the point offset by its velocity, fading in. Both cycle
 * their hue and render full-bright.
 */
public class PrismParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final boolean shard;
    private final double x0, y0, z0;    // spiral form: target point / starting offset
    /**
     * For the spiral form this is the offset from the target back to the spawn point; the shard
     * form sets it to zero.
     */
    private final double vx, vy, vz;
    /**
     * The spiral form rescales its size from this starting value each tick, so the shrinking and
     * flicker do not compound.
     */
    private final float baseSize;
    /**
     * Hue speed is between 0.02 and 0.05 per tick.
     */
    private final float hueSpeed;
    /**
     * Roll changes by less than 0.2 radians per tick, in either direction.
     */
    private final float spin;
    /**
     * The hue keeps growing without a bound; tint takes it modulo 1.
     */
    private float hue;

    PrismParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                  SpriteSet sprites, boolean shard) {
        // Velocity is passed as zero here because each form sets its own movement below.
        super(level, x, y, z, 0, 0, 0);
        this.sprites = sprites;
        this.shard = shard;
        // There is no collision and no gravity, so both forms move only as their code below
        // directs.
        this.hasPhysics = false;
        this.gravity = 0f;
        this.hue = this.random.nextFloat();
        this.hueSpeed = 0.02f + this.random.nextFloat() * 0.03f;
        this.spin = (this.random.nextFloat() - 0.5f) * 0.4f;
        // Setting oRoll to the same random angle stops the first frame from spinning in from zero.
        this.roll = this.oRoll = this.random.nextFloat() * (float) Math.PI * 2f;

        if (shard) {
            // A shard lives 16 to 25 ticks, is 0.09 to 0.15 in size and loses 12% of its speed
            // each tick.
            this.lifetime = 16 + this.random.nextInt(10);
            this.quadSize = 0.09f + this.random.nextFloat() * 0.06f;
            this.friction = 0.88f;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            this.x0 = this.y0 = this.z0 = 0;
            this.vx = this.vy = this.vz = 0;
        } else {
            // A spiral particle lives 14 to 21 ticks and is 0.14 to 0.22 in size.
            this.lifetime = 14 + this.random.nextInt(8);
            this.quadSize = 0.14f + this.random.nextFloat() * 0.08f;
            // The target is spawn + velocity and the stored offset is -velocity. At reach 1 and
            // angle 0 the position is target - velocity, which is exactly the spawn point, so the
            // particle starts where it was spawned.
            this.x0 = x + vx;
            this.y0 = y + vy;
            this.z0 = z + vz;
            this.vx = -vx;
            this.vy = -vy;
            this.vz = -vz;
        }
        this.baseSize = this.quadSize;
        // Colour and sprite are set here so the particle looks right before its first tick.
        tint();
        this.setSpriteFromAge(sprites);
    }

    private void tint() {
        int rgb = Mth.hsvToRgb(this.hue % 1f, 0.65f, 1f);
        this.setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    @Override
    public void tick() {
        // The previous position and roll are saved before moving, for interpolation between ticks.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;
        // Age is compared before it is incremented, so the last live tick has age equal to
        // lifetime and t = 1. The particle is removed on the tick after that.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        float t = (float) this.age / this.lifetime;
        this.hue += this.hueSpeed;
        tint();
        this.setSpriteFromAge(this.sprites);

        if (this.shard) {
            this.move(this.xd, this.yd, this.zd);
            this.xd *= this.friction;
            this.yd *= this.friction;
            this.zd *= this.friction;
            this.roll += this.spin;
            // Shards fade quadratically: at t = 0.5 alpha is 0.75, and at t = 1 it is 0.
            this.alpha = 1f - t * t;
        } else {
            // Spiral in toward the target, shrinking, flickering and fading in.
            float reach = 1f - t * t;
            // Over its life the particle turns 2.2 radians (about 126°) around a vertical axis
            // through the target; its height is only scaled, not rotated.
            float angle = t * 2.2f;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // The horizontal offset is rotated by angle and scaled by reach, which falls to 0 at t
            // = 1, so the particle ends exactly on the target.
            this.setPos(this.x0 + (this.vx * cos - this.vz * sin) * reach,
                    this.y0 + this.vy * reach,
                    this.z0 + (this.vx * sin + this.vz * cos) * reach);
            // The size shrinks from full to half, and a flicker factor between 0.7 and 1.0
            // multiplies it.
            this.quadSize = this.baseSize * (0.5f + 0.5f * reach) * (0.85f + 0.15f * Mth.sin(this.age * 1.3f));
            // Alpha rises over the first 20% of life; for example, at t = 0.1 it is 0.5.
            this.alpha = t < 0.2f ? t / 0.2f : 1f;
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is needed for the alpha fades to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Creates particles of one form; the shard flag given here decides which form every particle
     * it makes takes.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;
        private final boolean shard;

        public Provider(SpriteSet sprites, boolean shard) {
            this.sprites = sprites;
            this.shard = shard;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new PrismParticle(level, x, y, z, vx, vy, vz, this.sprites, this.shard);
        }
    }
}
