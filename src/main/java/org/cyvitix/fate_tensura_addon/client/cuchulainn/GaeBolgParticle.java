package org.cyvitix.fate_tensura_addon.client.cuchulainn;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.cyvitix.fate_tensura_addon.client.particle.FateParticleRenderTypes;

/**
 * The crimson light of Gae Bolg in flight: TRAIL motes hang behind the spear and shrink away,
 * the HEAD is a short, flickering flare at its point. Both are full-bright.
 */
public class GaeBolgParticle extends TextureSheetParticle {

    public enum Kind {TRAIL, HEAD}

    private final Kind kind;
    private final SpriteSet sprites;
    private final float baseSize;

    GaeBolgParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                    SpriteSet sprites, Kind kind) {
        super(level, x, y, z, 0, 0, 0);
        this.kind = kind;
        this.sprites = sprites;
        this.hasPhysics = false;
        this.gravity = 0F;
        // The given velocity is a real drift, damped below.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        switch (kind) {
            case TRAIL -> {
                this.lifetime = 8 + this.random.nextInt(5);
                this.quadSize = 0.12F + this.random.nextFloat() * 0.08F;
                this.friction = 0.85F;
                // Deep blood red, some a little brighter.
                this.setColor(0.75F + this.random.nextFloat() * 0.2F, 0.05F, 0.1F);
            }
            case HEAD -> {
                this.lifetime = 3 + this.random.nextInt(2);
                this.quadSize = 0.35F + this.random.nextFloat() * 0.1F;
                this.friction = 0.6F;
                // A hot core: red with a pale centre tint.
                this.setColor(1.0F, 0.35F, 0.35F);
            }
        }
        // Kept so the per-tick size follows the spawn size rather than compounding.
        this.baseSize = this.quadSize;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        float t = (float) this.age / this.lifetime;
        this.setSpriteFromAge(this.sprites);
        switch (this.kind) {
            case TRAIL -> {
                // Shrinks and fades together, to nothing at the end.
                this.quadSize = this.baseSize * (1F - t);
                this.alpha = 1F - t;
            }
            // Flickers between 80% and 100% of its size while it lasts.
            case HEAD -> this.quadSize = this.baseSize * (0.8F + 0.2F * this.random.nextFloat());
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0; // full brightness
    }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    /** Shared provider; only the kind (and the sprite set of its type) differs. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new GaeBolgParticle(level, x, y, z, vx, vy, vz, this.sprites, this.kind);
        }
    }
}
