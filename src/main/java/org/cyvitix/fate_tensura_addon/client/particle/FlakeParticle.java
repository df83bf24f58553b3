package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * A coloured flake: skin, cloth, bone or wood peeling and splintering off a simulacrum as it sheds
 * and crumbles. It leaves with the velocity it was sent with, tumbles as it falls, and lies where
 * it lands until it fades. The options give its colour and its size as a multiple of a small flake.
 */
public class FlakeParticle extends TextureSheetParticle {

    /** Quad size of a flake at options scale 1. */
    private static final float BASE_SIZE = 0.05F;

    private final float spin;

    FlakeParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                  SpriteSet sprites, FateColoredParticleOptions options) {
        // The spawn velocity is assigned as given right after, instead of the base constructor's.
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // A real pull: a splinter thrown up at 0.2 blocks a tick peaks after about 8 ticks.
        this.gravity = 0.6F;
        this.friction = 0.96F;
        this.lifetime = 30 + this.random.nextInt(20);
        // Each flake varies ±10% around the requested scale: scale 1.3 gives 0.059 to 0.072.
        this.quadSize = BASE_SIZE * options.getScale() * (0.9F + this.random.nextFloat() * 0.2F);
        // The options colour, each flake a little darker or lighter so a shower is not flat.
        Vector3f c = options.getColor();
        float tone = 0.9F + this.random.nextFloat() * 0.15F;
        this.setColor(Math.min(1F, c.x() * tone), Math.min(1F, c.y() * tone), Math.min(1F, c.z() * tone));
        // Tumbles within ±0.2 radians a tick while in the air.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.4F;
        this.roll = this.oRoll = this.random.nextFloat() * 6.2831855F;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        this.oRoll = this.roll;
        if (this.onGround) {
            // A landed flake lies still.
            this.xd = 0;
            this.zd = 0;
        } else {
            this.roll += this.spin;
        }
        // Full until the last 10 ticks, then a linear fade.
        int left = this.lifetime - this.age;
        this.alpha = left < 10 ? Math.max(0F, left / 10F) : 1F;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent, so the closing fade shows.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<FateColoredParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(FateColoredParticleOptions options, ClientLevel level, double x, double y,
                                       double z, double vx, double vy, double vz) {
            return new FlakeParticle(level, x, y, z, vx, vy, vz, this.sprites, options);
        }
    }
}
