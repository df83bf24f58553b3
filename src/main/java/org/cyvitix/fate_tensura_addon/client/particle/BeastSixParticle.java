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
 * A glowing six of the Number of the Beast. Sent at rest around Nero, one every half second while
 * the effect lasts and a burst with each new stack; each six rises slowly, pulses and fades.
 */
public class BeastSixParticle extends TextureSheetParticle {

    private final float baseSize;
    private final float phase;

    BeastSixParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                     SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        // A steady rise of 0.02 blocks a tick on top of whatever velocity was sent (normally none).
        this.xd = vx;
        this.yd = vy + 0.02;
        this.zd = vz;
        this.gravity = 0F;
        // Friction 1 keeps the rise constant.
        this.friction = 1F;
        this.hasPhysics = false;
        this.lifetime = 24 + this.random.nextInt(12);
        this.baseSize = 0.16F + this.random.nextFloat() * 0.06F;
        this.quadSize = this.baseSize;
        this.phase = this.random.nextFloat() * Mth.TWO_PI;
        this.alpha = 0F;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        float t = (float) this.age / (float) this.lifetime;
        // A ±10% pulse, about one beat every 16 ticks.
        this.quadSize = this.baseSize * (1F + 0.1F * Mth.sin(this.age * 0.4F + this.phase));
        // Fades in over the first 15% of life, holds, then fades out over the last 40%.
        this.alpha = t < 0.15F ? t / 0.15F : t > 0.6F ? Math.max(0F, (1F - t) / 0.4F) : 1F;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Packed light with block and sky light both at maximum, so the six glows in the dark.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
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
            return new BeastSixParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
