package org.cyvitix.fate_tensura_addon.client.azrael;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Azrael's feather: thrown out by the burst or let go from above, it is carried a few blocks before
 * the air stops it, then sinks slowly, swaying and turning, until it settles and fades.
 */
public class FeatherParticle extends TextureSheetParticle {

    private final float spin;
    private final float sway;

    FeatherParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                    SpriteSet sprites) {
        // The spawn velocity is assigned as given right after, instead of the base constructor's.
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.lifetime = 60 + this.random.nextInt(40);
        this.quadSize = 0.1F + this.random.nextFloat() * 0.08F;
        // Light pull and heavy drag: a burst feather travels about ten times its launch speed
        // before it stops, and every feather then sinks at about 0.02 blocks a tick, where the
        // drag balances the 0.0024 of pull a tick.
        this.gravity = 0.06F;
        this.friction = 0.9F;
        // A touch of grey on some feathers, so a burst is not one flat white.
        float tone = 0.85F + this.random.nextFloat() * 0.15F;
        this.setColor(tone, tone, tone);
        // Spin within ±0.1 radians a tick; a random phase keeps the sway of a burst out of step.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.2F;
        this.sway = this.random.nextFloat() * Mth.TWO_PI;
        this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        this.oRoll = this.roll;
        if (this.onGround) {
            // A settled feather lies still.
            this.xd = 0;
            this.zd = 0;
        } else {
            this.roll += this.spin;
            this.xd += Mth.sin(this.age * 0.2F + this.sway) * 0.004;
            this.zd += Mth.cos(this.age * 0.17F + this.sway) * 0.004;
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
            return new FeatherParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
