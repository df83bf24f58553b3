package org.cyvitix.fate_tensura_addon.client.tamamo;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * All wedding effects in one class: a {@link Kind} picks the spawn settings in
 * the constructor and the per-tick behaviour in tick(), most of it driven by
 * `age/lifetime`.
 */
public class WeddingParticle extends TextureSheetParticle {

    public enum Kind {
        SUN_DROP,   // falling drops that burst into glints on landing
        PETAL,      // descending, swaying, tumbling in the wind
        FOXFIRE,    // rising wisps, brightest body low in life
        GLINT,      // short-lived sparkle that flares and fades
        HEART,      // small hearts drifting up through the air
        RAINBOW     // wide translucent band, fades within a second
    }

    private final Kind kind;
    private final SpriteSet sprites;
    private final float spin;
    private final float phase;

    WeddingParticle(ClientLevel level, double x, double y, double z,
                    double vx, double vy, double vz, SpriteSet sprites, Kind kind) {
        super(level, x, y, z, vx, vy, vz);
        this.kind = kind;
        this.sprites = sprites;
        // A random phase per particle keeps swaying and shimmer out of step.
        this.phase = random.nextFloat() * Mth.TWO_PI;
        // Spin is within ±0.15 radians per tick.
        this.spin = (random.nextFloat() - 0.5f) * 0.3f;
        // Set the exact spawn velocity, replacing whatever the super constructor derived.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        switch (kind) {
            case SUN_DROP -> {
                gravity = 1.6f;
                // Friction 1 means no drag. A drop that never lands expires after 40 ticks with no
                // glints.
                friction = 1f;
                lifetime = 40;
                quadSize = 0.12f + random.nextFloat() * 0.06f;
                hasPhysics = true;
                pickSprite(sprites);
            }
            case PETAL -> {
                gravity = 0.05f;  // light pull, petals trickle down slowly
                friction = 0.98f;
                lifetime = 80 + random.nextInt(40);
                quadSize = 0.08f + random.nextFloat() * 0.06f;
                roll = oRoll = random.nextFloat() * Mth.TWO_PI;
                hasPhysics = true;
                pickSprite(sprites);
            }
            case FOXFIRE -> {
                // Negative gravity makes the wisp rise.
                gravity = -0.02f;
                friction = 0.9f;
                lifetime = 10 + random.nextInt(6);
                quadSize = 0.22f + random.nextFloat() * 0.1f;
                hasPhysics = false;
                setSpriteFromAge(sprites);
            }
            case GLINT -> {
                gravity = 0f;
                friction = 0.9f;
                lifetime = 12 + random.nextInt(10);
                quadSize = 0.06f + random.nextFloat() * 0.08f;
                hasPhysics = false;
                setSpriteFromAge(sprites);
            }
            case HEART -> {
                gravity = -0.01f;
                friction = 0.96f;
                lifetime = 30 + random.nextInt(15);
                quadSize = 0.12f + random.nextFloat() * 0.05f;
                // always drift up at least this fast
                yd = Math.max(yd, 0.04);
                hasPhysics = false;
                pickSprite(sprites);
            }
            case RAINBOW -> {
                // vx/vy/vz carry the band colour; the band itself stays still
                rCol = (float) vx; gCol = (float) vy; bCol = (float) vz;
                xd = yd = zd = 0;
                gravity = 0f;
                // 14 ticks, with alpha falling linearly from 0.6 to 0.
                lifetime = 14;
                quadSize = 0.30f;
                alpha = 0.6f;
                hasPhysics = false;
                pickSprite(sprites);
            }
        }
    }

    @Override
    public void tick() {
        // Runs first, so age and position are already advanced before the per-kind changes.
        super.tick();
        float life = (float) age / lifetime; //0~1 存活寿命
        switch (kind) {
            case SUN_DROP -> {
                // gold shimmer
                float glint = 0.75f + 0.25f * Mth.sin(age * 1.3f + phase);
                rCol = 1f;
                gCol = 0.9f * glint + 0.1f;
                bCol = 0.6f * glint + 0.3f;
                // Landing spawns three glints, then removes the drop at once.
                if (onGround) {
                    // burst into a few glints on landing, then vanish
                    for (int i = 0; i < 3; i++)
                        level.addParticle((ParticleOptions) AllParticles.WEDDING_GLINT.get(), x, y + 0.05, z,
                                (random.nextDouble() - 0.5) * 0.12, random.nextDouble() * 0.1,
                                (random.nextDouble() - 0.5) * 0.12);
                    remove();
                }
            }
            case PETAL -> {
                oRoll = roll;
                // A grounded petal stops spinning and swaying.
                if (!onGround) {
                    roll += spin;
                    xd += Mth.sin(age * 0.15f + phase) * 0.004;
                    zd += Mth.cos(age * 0.13f + phase) * 0.004;
                }
                // hold while alive, dissolve over the final moments
                if (age > lifetime - 20) alpha = (lifetime - age) / 20f;
            }
            case FOXFIRE -> {
                setSpriteFromAge(sprites);
                alpha = 0.9f * (1f - life);
                // It shrinks 4% a tick, so after 15 ticks it is about 0.54 of its start size.
                quadSize *= 0.96f;
            }
            case GLINT -> {
                setSpriteFromAge(sprites);
                // Alpha is 0 at birth, full at mid-life, and 0 again at the end.
                alpha = Mth.sin(life * Mth.PI);
            }
            case HEART -> {
                xd += Mth.sin(age * 0.2f + phase) * 0.003;
                // Fade over the last 10 ticks.
                if (age > lifetime - 10) alpha = (lifetime - age) / 10f;
            }
            case RAINBOW -> alpha = 0.6f * (1f - life);
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        // petals and hearts take the world light, the rest glow on their own
        if (kind == Kind.PETAL || kind == Kind.HEART) return super.getLightColor(partialTick);
        // Full block and sky light, so these glow in the dark.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is needed for the alpha fades to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Each provider fixes one Kind. The spawn velocity is passed through unchanged, so for RAINBOW
     * it is the colour.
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
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new WeddingParticle(level, x, y, z, vx, vy, vz, sprites, kind);
        }
    }
}
