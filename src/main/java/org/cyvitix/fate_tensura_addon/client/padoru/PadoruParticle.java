package org.cyvitix.fate_tensura_addon.client.padoru;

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
 * Generic holiday particle. One type, three visual flavours picked by {@link Kind}:
 *
 * <ul>
 *   <li><b>STAR</b> - a twinkling spark in red, gold, white or green that shrinks and
 *       fades away.</li>
 *   <li><b>SNOW</b> - a tumbling flake that drifts down.</li>
 *   <li><b>BURST</b> - a stationary expanding flash. Speed along X carries the starting
 *       size, so the same type scales to any AoE size.</li>
 * </ul>
 */
public class PadoruParticle extends TextureSheetParticle {

    public enum Kind {
        /** Twinkling multi-colour spark. */
        STAR,
        /** Slowly tumbling snowflake. */
        SNOW,
        /** Expanding flash. */
        BURST
    }

    /** Star colour family - reds, golds, white and green. */
    private static final float[][] STAR_COLOURS = {
            {1.0f, 0.25f, 0.30f},   // crimson
            {1.0f, 0.85f, 0.35f},   // gold
            {1.0f, 1.00f, 1.00f},   // snow white
            {0.40f, 1.00f, 0.50f},  // holiday green
    };

    private final Kind kind;
    private final SpriteSet sprites;
    private final float baseSize;
    private final float spin;

    PadoruParticle(ClientLevel level, double x, double y, double z,
                   double vx, double vy, double vz, SpriteSet sprites, Kind kind) {
        // Velocity is assigned after super, so the values passed in are used as given and replace
        // whatever the base constructor set.
        super(level, x, y, z, 0, 0, 0);
        this.kind = kind;
        this.sprites = sprites;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // No block collision, so sparks and flakes pass through terrain.
        this.hasPhysics = false;
        this.friction = 0.9f;

        switch (kind) {
            case STAR -> {
                // 14 to 25 ticks.
                this.lifetime = 14 + this.random.nextInt(12);
                this.quadSize = 0.12f + this.random.nextFloat() * 0.12f;
                float[] c = STAR_COLOURS[this.random.nextInt(STAR_COLOURS.length)];
                setColor(c[0], c[1], c[2]);
            }
            case SNOW -> {
                // 30 to 49 ticks, so flakes outlive stars.
                this.lifetime = 30 + this.random.nextInt(20);
                this.quadSize = 0.08f + this.random.nextFloat() * 0.08f;
                this.gravity = 0.02f;
                this.friction = 0.95f;
            }
            case BURST -> {
                this.lifetime = 10;
                // vx carries the desired size; the flash itself does not move.
                this.quadSize = (float) Math.max(0.5, vx);
                this.zd = 0;
                this.yd = 0;
                this.xd = 0;
            }
        }
        // Captured after the switch so tick() always scales from this starting size, not from the
        // previous tick's size.
        this.baseSize = this.quadSize;
        // Per-tick roll step in [-0.1, 0.1) radians; only SNOW applies it.
        this.spin = (this.random.nextFloat() - 0.5f) * 0.2f;
        // roll and oRoll start equal so the first frame does not interpolate in from zero.
        this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs from 0 at spawn towards 1 at the end of life.
        float t = (float) this.age / (float) this.lifetime;

        switch (kind) {
            case STAR -> {
                this.setSpriteFromAge(sprites);
                // Shrink while twinkling, then fade out.
                this.quadSize = baseSize * (1f - t * 0.6f) * (0.75f + 0.25f * Mth.sin(this.age * 1.3f));
                // Quadratic fade: still 0.75 at half life, then drops quickly.
                this.alpha = 1f - t * t;
            }
            case SNOW -> {
                // oRoll is copied before roll advances so the rendered spin interpolates smoothly
                // between ticks.
                this.oRoll = this.roll;
                this.roll += this.spin;
                // Fully opaque for the first 80% of life, then linear to zero; t = 0.9 gives 0.5.
                this.alpha = t < 0.8f ? 1f : (1f - t) / 0.2f;
            }
            case BURST -> {
                // Expand steadily while fading.
                this.quadSize = baseSize * (0.3f + 1.7f * t);
                // Hot gold cooling to red.
                setColor(1f, Mth.lerp(t, 0.9f, 0.2f), Mth.lerp(t, 0.5f, 0.25f));
                this.alpha = 1f - t;
            }
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Full block and sky light packed.
        return 0xF000F0; // self-lit - holiday glow regardless of surroundings
    }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    /**
     * One provider per Kind; particle speeds are forwarded unchanged, which is how BURST receives
     * its size.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double vx, double vy, double vz) {
            return new PadoruParticle(level, x, y, z, vx, vy, vz, sprites, kind);
        }
    }
}
