package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Serenity's particles: the poison mist her body sheds and leaves hanging, and the gore thrown
 * out when it bursts (also used by the Barghest's tearing horns). Each kind has its own provider.
 */
public final class SerenityParticles {

    private SerenityParticles() {}

    /**
     * A puff of poison mist. It drifts with the velocity it was sent with (the mist cloud sends a
     * slow creep along the ground, or part of its fall), swells, lifts a little and thins away.
     */
    public static class Mist extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float baseSize;

        Mist(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
            super(level, x, y, z, 0, 0, 0);
            this.sprites = sprites;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // A slight negative pull: the mist lifts slowly once its own motion has died down.
            this.gravity = -0.01F;
            this.friction = 0.95F;
            this.lifetime = 40 + this.random.nextInt(30);
            this.baseSize = 0.25F + this.random.nextFloat() * 0.2F;
            this.quadSize = this.baseSize;
            // Pink to violet, a new mix for each puff.
            float mix = this.random.nextFloat();
            this.setColor(0.75F + 0.15F * mix, 0.35F + 0.1F * mix, 0.7F + 0.25F * (1F - mix));
            this.alpha = 0F;
            this.roll = this.oRoll = this.random.nextFloat() * 6.2831855F;
            this.setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // Nothing more to update once the life has run out.
            if (!this.isAlive()) return;
            this.setSpriteFromAge(this.sprites);
            float t = (float) this.age / (float) this.lifetime;
            // Swells to 1.6 times its first size.
            this.quadSize = this.baseSize * (1F + 0.6F * t);
            // Fades in over the first 15% of life to 0.55, then thins out linearly.
            this.alpha = t < 0.15F ? 0.55F * t / 0.15F : 0.55F * (1F - (t - 0.15F) / 0.85F);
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
                return new Mist(level, x, y, z, vx, vy, vz, this.sprites);
            }
        }
    }

    /**
     * A gobbet of gore. Thrown with the velocity it was sent with, it falls under full pull, stops
     * where it lands and lies there as a splat until it fades.
     */
    public static class Gore extends TextureSheetParticle {

        Gore(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
            super(level, x, y, z, 0, 0, 0);
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // Heavy: a gobbet thrown up at 0.75 blocks a tick peaks after about 17 ticks.
            this.gravity = 1F;
            this.friction = 0.98F;
            this.lifetime = 50 + this.random.nextInt(40);
            this.quadSize = 0.07F + this.random.nextFloat() * 0.08F;
            // Dark red, some nearly black.
            float shade = 0.45F + this.random.nextFloat() * 0.35F;
            this.setColor(shade, shade * 0.06F, shade * 0.08F);
            this.roll = this.oRoll = this.random.nextFloat() * 6.2831855F;
            this.pickSprite(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // Nothing more to update once the life has run out.
            if (!this.isAlive()) return;
            if (this.onGround) {
                // A landed gobbet stays where it fell.
                this.xd = 0;
                this.zd = 0;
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
                return new Gore(level, x, y, z, vx, vy, vz, this.sprites);
            }
        }
    }
}
