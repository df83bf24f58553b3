/*
 * Client particle that behaves as a slowly falling, spinning lily petal, or in mote mode as a
 * smaller, rising speck. The constructor randomises lifetime, size and colour. Each tick adds spin
 * and a sideways sine sway, freezes the particle on the ground, and fades it out near the end of
 * its life. Provider builds either kind from a shared sprite set.
 */
package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class LilyPetalParticle extends TextureSheetParticle {
    private final float spin;
    private final float sway;

    LilyPetalParticle(ClientLevel level, double x, double y, double z,
                      double vx, double vy, double vz, SpriteSet sprites, boolean mote) {
        // Zero velocity goes to the parent constructor, and the given velocity is assigned right
        // after, so the particle moves with exactly the spawn velocity.
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // Petals live 80 to 139 ticks and are 0.07 to 0.13 in size.
        this.lifetime = 80 + this.random.nextInt(60);
        this.quadSize = 0.07F + this.random.nextFloat() * 0.06F;
        this.gravity = 0.012F;
        this.friction = 0.97F;

        float tone = 0.75F + this.random.nextFloat() * 0.25F;
        // The green channel is scaled by 0.9 to 1.0 of the tone, giving near-white petals with a
        // faint pink cast.
        this.setColor(tone, tone * (0.9F + this.random.nextFloat() * 0.1F), tone);

        // Mote settings overwrite the petal values set above: 40 to 79 ticks of life, and negative
        // gravity so the speck drifts upward.
        if (mote) {
            this.lifetime = 40 + this.random.nextInt(40);
            this.quadSize = 0.025F + this.random.nextFloat() * 0.03F;
            this.gravity = -0.004F;
            this.friction = 0.985F;
            float pick = this.random.nextFloat();
            // About a quarter of motes are deep red; the rest are dark grey-brown at brightness
            // 0.15 to 0.45.
            if (pick < 0.25F) {
                this.setColor(0.75F, 0.18F, 0.1F);
            } else {
                float motes = 0.15F + this.random.nextFloat() * 0.3F;
                this.setColor(motes, motes * 0.95F, motes * 0.92F);
            }
        }

        // Spin is between -0.125 and 0.125 radians per tick, so petals turn either way.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.25F;
        this.sway = this.random.nextFloat() * Mth.TWO_PI;
        this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
        this.roll += this.spin;
        // The random phase in sway keeps petals spawned in the same tick from swaying in step.
        this.xd += Mth.sin(this.age * 0.12F + this.sway) * 0.002;
        // A grounded particle stops moving sideways, and restoring the previous roll stops it
        // spinning.
        if (this.onGround) {
            this.zd = 0;
            this.xd = 0;
            this.roll = this.oRoll;
        }
        float t = (float) this.age / this.lifetime;
        // Alpha stays at 1 for the first 85% of life, then falls linearly; at t = 0.925 it is 0.5.
        this.alpha = t < 0.85F ? 1.0F : (1.0F - t) / 0.15F;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * One provider instance is registered per particle type, and the mote flag chooses which of
     * the two variants it creates.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final boolean mote;

        public Provider(SpriteSet sprites) {
            this(sprites, false);
        }

        public Provider(SpriteSet sprites, boolean mote) {
            this.sprites = sprites;
            this.mote = mote;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double vx, double vy, double vz) {
            return new LilyPetalParticle(level, x, y, z, vx, vy, vz, this.sprites, this.mote);
        }
    }
}
