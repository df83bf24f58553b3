package org.cyvitix.fate_tensura_addon.client.barghest;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * One drop of the foul-weather downpour. It falls at a steady speed, carried sideways by the wind
 * it was spawned with, and is gone as soon as it meets the ground.
 */
public class StormRainParticle extends TextureSheetParticle {

    /** Blocks a drop falls each tick. */
    private static final double FALL = 0.9;

    StormRainParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                      SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        // The given velocity is the wind; the fall is added on top. No gravity and no drag, so
        // the drop keeps this slant all the way down.
        this.xd = vx;
        this.yd = vy - FALL;
        this.zd = vz;
        this.gravity = 0F;
        this.friction = 1F;
        // Drops spawn up to 16 blocks above the ground, so 24 ticks brings every one of them down;
        // the extra covers drops over a dip.
        this.lifetime = 24 + this.random.nextInt(6);
        this.quadSize = 0.14F + this.random.nextFloat() * 0.04F;
        // Grey-blue storm water, slightly see-through.
        float shade = 0.65F + this.random.nextFloat() * 0.1F;
        this.setColor(shade, shade + 0.05F, shade + 0.15F);
        this.alpha = 0.7F;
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
            return new StormRainParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
