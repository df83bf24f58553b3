package org.cyvitix.fate_tensura_addon.client.roland;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * A shard of broken space: flung out with its spawn velocity, it tumbles and falls like glass,
 * glinting as it turns, and fades once it lies still.
 */
public class GlassShardParticle extends TextureSheetParticle {

    private final float spin;
    private final float phase;

    GlassShardParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                       SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.gravity = 0.9F;
        this.friction = 0.96F;
        this.lifetime = 25 + this.random.nextInt(20);
        this.quadSize = 0.06F + this.random.nextFloat() * 0.08F;
        // Clear glass with a faint blue cast.
        float tone = 0.85F + this.random.nextFloat() * 0.15F;
        this.setColor(tone * 0.9F, tone * 0.95F, tone);
        // Spin within ±0.3 radians a tick, so shards visibly tumble.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.6F;
        this.phase = this.random.nextFloat() * Mth.TWO_PI;
        this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        this.oRoll = this.roll;
        if (!this.onGround) {
            this.roll += this.spin;
        }
        // The glint follows the turning: alpha swings between 0.55 and 0.95 while in the air.
        float glint = this.onGround ? 0.75F : 0.75F + 0.2F * Mth.sin(this.age * 0.9F + this.phase);
        // The last 10 ticks fade out.
        int left = this.lifetime - this.age;
        this.alpha = glint * (left < 10 ? Math.max(0F, left / 10F) : 1F);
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
            return new GlassShardParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
