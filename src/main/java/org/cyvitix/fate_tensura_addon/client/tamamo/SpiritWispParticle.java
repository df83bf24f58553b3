package org.cyvitix.fate_tensura_addon.client.tamamo;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.client.particle.FateParticleRenderTypes;

/**
 * A pale, glowing spirit wisp. It keeps its spawn velocity unchanged for exactly {@link #LIFE}
 * ticks, so a wisp sent off with a twentieth of the way to its goal per tick (as the curse's soul
 * drain does) arrives there as it fades; one spawned with a small random speed just hangs and
 * drifts in place.
 */
public class SpiritWispParticle extends TextureSheetParticle {

    /** Ticks a wisp lives. */
    private static final int LIFE = 20;

    private final float baseSize;
    private final float phase;

    SpiritWispParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                       SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // No pull and no drag, so the distance covered is exactly LIFE times the velocity.
        this.hasPhysics = false;
        this.gravity = 0F;
        this.friction = 1F;
        this.lifetime = LIFE;
        this.quadSize = 0.12F + this.random.nextFloat() * 0.06F;
        this.baseSize = this.quadSize;
        // Pale soul blue.
        this.setColor(0.6F, 0.85F + this.random.nextFloat() * 0.1F, 1.0F);
        this.alpha = 0F;
        this.phase = this.random.nextFloat() * Mth.TWO_PI;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        float t = (float) this.age / this.lifetime;
        // Fades in and out: 0 at birth, full at mid-life, 0 again at the end.
        this.alpha = Mth.sin(t * Mth.PI);
        // A gentle pulse of ±15% in size.
        this.quadSize = this.baseSize * (1F + 0.15F * Mth.sin(this.age * 0.6F + this.phase));
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0; // glows in the dark
    }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new SpiritWispParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
