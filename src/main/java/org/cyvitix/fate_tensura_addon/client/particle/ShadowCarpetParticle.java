package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * One puff of the shadow mist that Shape-Shifter keeps around its user. The server sends them at
 * rest, twelve a tick spread over three heights of the body; each puff swells, creeps a little
 * outward and upward, and thins away, so the overlapping puffs read as a standing column of shadow.
 */
public class ShadowCarpetParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;

    ShadowCarpetParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                         SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.sprites = sprites;
        // The mist is sent at rest, so the given velocity is normally zero; a small random creep
        // of up to ±0.01 blocks a tick sideways and a slow rise are added so puffs do not sit still.
        this.xd = vx + (this.random.nextFloat() - 0.5F) * 0.02F;
        this.yd = vy + 0.004 + this.random.nextFloat() * 0.008;
        this.zd = vz + (this.random.nextFloat() - 0.5F) * 0.02F;
        this.gravity = 0F;
        this.friction = 0.94F;
        this.hasPhysics = false;
        // Twelve puffs arrive each tick, so 16 to 25 ticks of life keeps about 200 to 300 alive.
        this.lifetime = 16 + this.random.nextInt(10);
        this.baseSize = 0.18F + this.random.nextFloat() * 0.12F;
        this.quadSize = this.baseSize;
        // Near-black with a faint crimson cast.
        float shade = 0.06F + this.random.nextFloat() * 0.08F;
        this.setColor(shade + 0.06F, shade * 0.6F, shade * 0.7F);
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
        // Swells to 1.8 times its first size over its life.
        this.quadSize = this.baseSize * (1F + 0.8F * t);
        // Fades in over the first 20% of life to 0.75, then thins out linearly: t 0.6 gives 0.375.
        this.alpha = t < 0.2F ? 0.75F * t / 0.2F : 0.75F * (1F - (t - 0.2F) / 0.8F);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent, so the puffs blend into one another.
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
            return new ShadowCarpetParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
