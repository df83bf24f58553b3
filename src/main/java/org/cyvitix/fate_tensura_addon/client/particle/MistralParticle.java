package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A gust of the mistral inside the Yellow House. Het Gele Huis sends each gust with a velocity along
 * the tangent of the circle it was spawned on; the gust keeps turning the same way as it flies and
 * slows as it goes, so it spirals in around the house's centre instead of leaving in a straight line.
 */
public class MistralParticle extends TextureSheetParticle {

    /**
     * Radians the horizontal velocity turns each tick. A positive turn swings the tangent sent by
     * the skill toward the centre: at the skill's 0.5 blocks a tick it circles about 6 blocks wide.
     */
    private static final float TURN = 0.08F;

    private final float baseSize;

    MistralParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                    SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.gravity = 0F;
        // 4% drag a tick: the gust loses about two thirds of its speed over its life, tightening
        // the spiral.
        this.friction = 0.96F;
        // Wind passes through the walls of the house.
        this.hasPhysics = false;
        this.lifetime = 20 + this.random.nextInt(12);
        this.baseSize = 0.12F + this.random.nextFloat() * 0.08F;
        this.quadSize = this.baseSize;
        float tone = 0.9F + this.random.nextFloat() * 0.1F;
        this.setColor(tone, tone, tone);
        this.alpha = 0F;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        // Turns the horizontal velocity by TURN, keeping its speed.
        double cos = Math.cos(TURN);
        double sin = Math.sin(TURN);
        double x = this.xd * cos - this.zd * sin;
        double z = this.xd * sin + this.zd * cos;
        this.xd = x;
        this.zd = z;
        // The sprite turns with the gust.
        this.oRoll = this.roll;
        this.roll += TURN;
        float t = (float) this.age / (float) this.lifetime;
        this.quadSize = this.baseSize * (1F + 0.5F * t);
        // Fades in over the first 15% of life to 0.8, then out linearly to the end.
        this.alpha = t < 0.15F ? 0.8F * t / 0.15F : 0.8F * (1F - (t - 0.15F) / 0.85F);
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
            return new MistralParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
