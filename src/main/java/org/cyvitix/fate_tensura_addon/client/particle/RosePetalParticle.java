package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * A petal that drifts down, swaying and turning, and settles where it lands before fading. Nero's
 * rose petals, the blue roses of Chronos Rose and Enkidu's golden petals all use it; the colour
 * comes from each type's own sprites, so the particle itself is left untinted.
 */
public class RosePetalParticle extends TextureSheetParticle {

    private final float spin;
    private final float sway;

    RosePetalParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                      SpriteSet sprites) {
        // The spawn velocity is assigned as given right after, instead of the base constructor's.
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.lifetime = 70 + this.random.nextInt(50);
        this.quadSize = 0.08F + this.random.nextFloat() * 0.06F;
        // Light pull against drag: a petal settles into a sink of about 0.023 blocks a tick, where
        // the drag balances the 0.0012 of pull a tick, so petals let go high in a theater are
        // still drifting when they fade.
        this.gravity = 0.03F;
        this.friction = 0.95F;
        // A slight spread of brightness, so a flurry is not one flat colour.
        float tone = 0.85F + this.random.nextFloat() * 0.15F;
        this.setColor(tone, tone, tone);
        // Spin within ±0.12 radians a tick; a random phase keeps the sway of a flurry out of step.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.24F;
        this.sway = this.random.nextFloat() * Mth.TWO_PI;
        this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        this.oRoll = this.roll;
        if (this.onGround) {
            // A settled petal lies still and stops turning.
            this.xd = 0;
            this.zd = 0;
        } else {
            this.roll += this.spin;
            this.xd += Mth.sin(this.age * 0.15F + this.sway) * 0.003;
            this.zd += Mth.cos(this.age * 0.13F + this.sway) * 0.003;
        }
        // Full until the last 20 ticks, then a linear fade.
        int left = this.lifetime - this.age;
        this.alpha = left < 20 ? Math.max(0F, left / 20F) : 1F;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent, so the closing fade shows.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new RosePetalParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
