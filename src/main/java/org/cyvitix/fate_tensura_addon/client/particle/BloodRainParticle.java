package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * One drop of Eternal Lament's blood rain. It is sent at rest ten blocks above the ground, falls
 * straight down at a steady speed and is gone as soon as it meets the ground.
 */
public class BloodRainParticle extends TextureSheetParticle {

    /** Blocks a drop falls each tick. */
    private static final double FALL = 0.75;

    BloodRainParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                      SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        // Any velocity sent is kept and the fall added on top. No gravity and no drag, so the drop
        // falls at one speed all the way down.
        this.xd = vx;
        this.yd = vy - FALL;
        this.zd = vz;
        this.gravity = 0F;
        this.friction = 1F;
        // Ten blocks at 0.75 a tick takes 14 ticks; the extra covers drops over a dip.
        this.lifetime = 18 + this.random.nextInt(6);
        this.quadSize = 0.12F + this.random.nextFloat() * 0.04F;
        // Deep red, slightly see-through.
        float shade = 0.55F + this.random.nextFloat() * 0.2F;
        this.setColor(shade, shade * 0.04F, shade * 0.06F);
        this.alpha = 0.85F;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        // move() stops a drop at the first block below it, which marks it on the ground.
        if (this.onGround) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new BloodRainParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
