package org.cyvitix.fate_tensura_addon.client.tamamo;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A mote of shadow: a dark fleck that rises slowly from where it was shed, shrinking and thinning
 * out as it goes.
 */
public class ShadowMoteParticle extends TextureSheetParticle {

    private final float baseSize;

    ShadowMoteParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                       SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.hasPhysics = false;
        // Negative gravity makes the mote rise; the drag keeps the climb slow.
        this.gravity = -0.02F;
        this.friction = 0.94F;
        this.lifetime = 20 + this.random.nextInt(20);
        this.quadSize = 0.08F + this.random.nextFloat() * 0.08F;
        this.baseSize = this.quadSize;
        // Near-black with a violet cast; a dark mote needs ordinary blending, not additive, to
        // show at all.
        float dark = 0.05F + this.random.nextFloat() * 0.1F;
        this.setColor(dark + 0.05F, dark, dark + 0.12F);
        this.alpha = 0.85F;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        float t = (float) this.age / this.lifetime;
        // Shrinks to 40% of its size and fades out linearly over its life.
        this.quadSize = this.baseSize * (1F - 0.6F * t);
        this.alpha = 0.85F * (1F - t);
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
            return new ShadowMoteParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
