/*
 * Builds one client particle whose Kind picks its lifetime, size, drag, gravity and starting roll
 * in the constructor, and picks its per-tick curve in tick. Each tick saves the previous position
 * and roll, ages the particle and removes it once age reaches lifetime, then works from the
 * normalized age t. FLASH_STAR, VIOLET_BURST, CURSE_GLYPH, the three chains and HEXAGRAM only
 * animate size, alpha and roll in place, because move is called only in the default branch. The
 * other kinds integrate gravity, motion and friction there. Provider binds one sprite set and one
 * Kind to a particle type.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * All Rin particle shapes. Each {@link Kind} sets its own lifetime, size and motion,
 * and its own per-tick size/alpha curve.
 */
public class TohsakaParticle extends TextureSheetParticle {

    /**
     * Both switches read this value. A constant with no case in the constructor keeps the
     * superclass's lifetime and size, and in tick it falls into the free-motion default branch.
     */
    public enum Kind {
        FLASH_STAR, FLASH_MOTE, VIOLET_BURST, VIOLET_SHARD, CURSE_EMBER, CURSE_GLYPH,
        RUBY_CHAIN, SAPPHIRE_CHAIN, DARK_CHAIN, HEXAGRAM, WIND_STREAK, STORM_DEBRIS
    }

    private final Kind kind;
    private final SpriteSet sprites;
    /**
     * The size after the kind's setup. Tick curves multiply this value, so the growth does not
     * compound from tick to tick.
     */
    private final float baseSize;
    /**
     * Roll added per tick in radians, uniform in [-0.25, 0.25). Only the default branch uses it,
     * and WIND_STREAK returns before reaching it.
     */
    private final float spin;

    TohsakaParticle(ClientLevel level, double x, double y, double z,
                    double vx, double vy, double vz, SpriteSet sprites, Kind kind) {
        // The superclass gets zero speeds and the requested velocity is assigned just below, so
        // the particle starts at exactly vx, vy, vz.
        super(level, x, y, z, 0, 0, 0);
        this.kind = kind;
        this.sprites = sprites;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.hasPhysics = false;
        this.gravity = 0f;
        this.friction = 0.9f;
        this.spin = (random.nextFloat() - 0.5f) * 0.5f;
        // Random starting angle in [0, 2π). oRoll is matched so the first frame does not
        // interpolate from another angle.
        this.roll = random.nextFloat() * Mth.TWO_PI;
        this.oRoll = this.roll;

        // Values not set here keep the defaults above: friction 0.9, gravity 0 and the random
        // roll.
        switch (kind) {
            case FLASH_STAR -> {
                this.lifetime = 8;
                this.quadSize = 1.6f;
            }
            case FLASH_MOTE -> {
                // nextInt(8) yields 0..7, so the lifetime is 14 to 21 ticks.
                this.lifetime = 14 + random.nextInt(8);
                this.quadSize = 0.18f;
                this.friction = 0.86f;
            }
            case VIOLET_BURST -> {
                this.lifetime = 12;
                this.quadSize = 1.2f;
            }
            case VIOLET_SHARD -> {
                this.lifetime = 18 + random.nextInt(10);
                this.quadSize = 0.22f;
                this.friction = 0.9f;
                // Tick subtracts this from yd before every move, so shards arc downward while
                // friction slows them.
                this.gravity = 0.04f;
            }
            case CURSE_EMBER -> {
                this.lifetime = 12 + random.nextInt(8);
                this.quadSize = 0.16f;
                this.friction = 0.85f;
            }
            case CURSE_GLYPH -> {
                this.lifetime = 14;
                this.quadSize = 0.4f;
            }
            case RUBY_CHAIN, SAPPHIRE_CHAIN, DARK_CHAIN -> {
                // Three ticks of life, and their tick branch never moves them.
                this.lifetime = 3;
                this.quadSize = 0.2f;
                // roll takes the pitch of the given velocity
                this.roll = (float) Math.atan2(vy, Math.sqrt(vx * vx + vz * vz));
                this.oRoll = this.roll;
                // chain particles stay where they were spawned
                this.xd = this.yd = this.zd = 0;
            }
            case HEXAGRAM -> {
                this.lifetime = 30;
                this.quadSize = 2.2f;
            }
            case WIND_STREAK -> {
                this.lifetime = 10 + random.nextInt(6);
                // Streak length varies from 0.6 up to just under 1.0.
                this.quadSize = 0.6f + random.nextFloat() * 0.4f;
                this.friction = 0.96f;
                // the pitch of the velocity line, so the streak renders along its motion
                this.roll = (float) Math.atan2(vy, Math.sqrt(vx * vx + vz * vz));
                this.oRoll = this.roll;
            }
            case STORM_DEBRIS -> {
                this.lifetime = 20 + random.nextInt(10);
                this.quadSize = 0.10f + random.nextFloat() * 0.08f;
                this.friction = 0.95f;
                this.gravity = 0.01f;
            }
        }
        // Read after the switch so it reflects each kind's own size, including the randomized
        // ones.
        this.baseSize = this.quadSize;
        // Sets the first animation frame. Tick calls this again so the frame follows age.
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        // Storing the old position and roll before any change lets rendering interpolate between
        // this tick and the last with the partial tick.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;

        // Post-increment compares the old age, so t runs from 1/lifetime up to exactly 1. With
        // lifetime 8, t goes 0.125, 0.25 … 1.0 and removal comes on the ninth call.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float t = (float) age / (float) lifetime;
        setSpriteFromAge(sprites);

        switch (kind) {
            // At t = 0.5 the size is 1.6 × (0.4 + 1.6 × 0.707), about 2.45, and alpha is 0.75.
            case FLASH_STAR -> {
                // fast growth, then fade at the end
                this.quadSize = baseSize * (0.4f + 1.6f * Mth.sqrt(t));
                this.alpha = 1f - t * t;
                this.roll += 0.12f;
            }
            case VIOLET_BURST -> {
                // Grows linearly from half of base toward three times base, with alpha starting
                // near 0.9 and reaching 0 at t = 1.
                this.quadSize = baseSize * (0.5f + 2.5f * t);
                this.alpha = (1f - t) * 0.9f;
            }
            case CURSE_GLYPH -> {
                // Expands toward four times base while fading linearly and turning 0.2 rad per
                // tick.
                this.quadSize = baseSize * (1f + 3f * t);
                this.alpha = 1f - t;
                this.roll += 0.2f;
            }
            case RUBY_CHAIN, SAPPHIRE_CHAIN, DARK_CHAIN -> {
                // fades to half over its short life
                this.alpha = 1f - t * 0.5f;
            }
            case HEXAGRAM -> {
                // t × 5 reaches 1 at t = 0.2, which is the first 6 of 30 ticks. The alpha formula
                // also gives 1 at t = 0.7, so the fade is continuous; t = 0.85 gives 0.5.
                this.quadSize = baseSize * (t < 0.2f ? t * 5f : 1f);
                // fully visible for most of its life, fades only at the end
                this.alpha = t < 0.7f ? 1f : (1f - t) / 0.3f;
                this.roll += 0.05f;
            }
            // FLASH_MOTE, VIOLET_SHARD, CURSE_EMBER, WIND_STREAK and STORM_DEBRIS land here, and
            // they are the only kinds that travel.
            default -> {
                // Free motion: gravity, movement, then friction on every axis.
                this.yd -= this.gravity;
                this.move(this.xd, this.yd, this.zd);
                this.xd *= this.friction;
                this.yd *= this.friction;
                this.zd *= this.friction;
                if (kind == Kind.WIND_STREAK) {
                    // the streak follows the pitch of its current velocity
                    this.roll = (float) Math.atan2(this.yd, Math.sqrt(this.xd * this.xd + this.zd * this.zd));
                    // Rises from 0 to 0.75 over the first 30% of life, then falls back to 0. For
                    // example, t = 0.65 gives (1 − 0.5) × 0.75 = 0.375.
                    this.alpha = (t < 0.3f ? t / 0.3f : 1f - (t - 0.3f) / 0.7f) * 0.75f;
                    // The return skips the spin and the shared fade below.
                    return;
                }
                this.roll += this.spin;
                // quick fade-in, gradual fade-out
                this.alpha = t < 0.15f ? t / 0.15f : 1f - (t - 0.15f) / 0.85f;
                if (kind == Kind.CURSE_EMBER) {
                    // ember flicker
                    this.quadSize = baseSize * (0.8f + 0.3f * Mth.sin(age * 1.7f));
                }
            }
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0; // full brightness
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet, so the alpha curves set in tick are blended.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Registered once per kind. The particle type carries no data, so the provider supplies the
     * Kind.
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
            return new TohsakaParticle(level, x, y, z, vx, vy, vz, sprites, kind);
        }
    }
}
