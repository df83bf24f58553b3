/*
 * A petal particle moves with its spawn velocity under light gravity and 0.97 friction, spins at a
 * fixed random rate, sways sideways through small sine and cosine pushes each tick, and fades over
 * its last 15 ticks; the nested Provider builds one from the registered sprite set.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/** A spinning, swaying petal that fades out at the end of its life. */
public class HopePetalParticle extends TextureSheetParticle {
    private final float spin;
    private final float phase;

    protected HopePetalParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z);
        pickSprite(sprites);
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        // Lifetime is 60 to 109 ticks.
        this.lifetime = 60 + random.nextInt(50);
        this.quadSize = 0.07F + random.nextFloat() * 0.06F;
        // Spin is a per-tick roll step in [-0.15, 0.15) radians, so petals turn either way.
        this.spin = (random.nextFloat() - 0.5F) * 0.3F;
        this.phase = random.nextFloat() * 6.28f;
        this.roll = random.nextFloat() * 6.28f;
        // Matching oRoll to roll keeps the first frame from interpolating from zero.
        this.oRoll = this.roll;
        this.gravity = 0.004F;
        this.friction = 0.97F;
        this.hasPhysics = false;
    }

    @Override
    public void tick() {
        super.tick();
        // Saving the old roll before adding spin lets rendering interpolate between the two
        // angles.
        this.oRoll = this.roll;
        this.roll += this.spin;
        // Gentle side-to-side sway.
        this.xd += Mth.sin(this.age * 0.2F + this.phase) * 0.004;
        this.zd += Mth.cos(this.age * 0.17F + this.phase) * 0.004;
        // With lifetime 100, at age 95 alpha is 5/15, about 0.33, reaching 0 at age 100.
        if (this.age > this.lifetime - 15) this.alpha = Math.max(0, (this.lifetime - this.age) / 15.0F);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new HopePetalParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
