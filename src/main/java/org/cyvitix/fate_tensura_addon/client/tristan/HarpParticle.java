/*
 * Animates three glowing particle kinds. NOTE rises with a floor on its upward speed and a
 * circular sway, SHARD falls under its own gravity while spinning, and GLINT drifts at its spawn
 * velocity while its size pulses. The constructor picks lifetime, size and roll per kind. Tick
 * applies the kind's velocity and size changes, then makes one shared move and applies one shared
 * fade.
 */
package org.cyvitix.fate_tensura_addon.client.tristan;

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
 * Harp particles: rising, swaying notes, falling spinning shards and pulsing glints.
 */
public class HarpParticle extends TextureSheetParticle {
    public enum Kind { NOTE, SHARD, GLINT }

    private final Kind kind;
    private final float phase;
    private final float baseSize;

    HarpParticle(ClientLevel level, double x, double y, double z,
                 double vx, double vy, double vz, SpriteSet sprites, Kind kind) {
        super(level, x, y, z, 0, 0, 0);
        this.kind = kind;
        // Shorthand for SHARD in the ternaries below.
        boolean charged = kind == Kind.SHARD;
        this.hasPhysics = false;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // GLINT lives 22 ticks, SHARD 16 to 25, and NOTE 28 to 41.
        this.lifetime = kind == Kind.GLINT ? 22 : charged ? 16 + random.nextInt(10) : 28 + random.nextInt(14);
        this.quadSize = kind == Kind.GLINT ? 0.07f : charged ? 0.06f + random.nextFloat() * 0.05f : 0.11f + random.nextFloat() * 0.05f;
        this.baseSize = quadSize;
        // Random offset so each note's sway circle starts at its own angle.
        this.phase = random.nextFloat() * Mth.TWO_PI;
        this.roll = this.oRoll = charged ? random.nextFloat() * Mth.TWO_PI : 0f;
        // One random frame is kept for the whole life, and tick never changes it.
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        xo = x; yo = y; zo = z; oRoll = roll;
        if (age++ >= lifetime) { remove(); return; }
        float t = (float) age / lifetime;
        if (kind == Kind.GLINT) {
            // At t near 0 and at t = 1 the size is 0.6 of base, peaking at full base at t = 0.5.
            quadSize = baseSize * (0.6f + 0.4f * Mth.sin(t * Mth.PI));
        } else if (kind == Kind.SHARD) {
            // Gravity of 0.012 per tick with horizontal drag of 0.92. Vertical speed is never
            // damped, so the fall keeps speeding up.
            yd -= 0.012;
            roll += 0.25f;
            xd *= 0.92;
            zd *= 0.92;
        } else {
            // Upward speed loses 5% per tick but never drops below 0.025, so notes always rise; a
            // zero or negative spawn vy becomes 0.025 on the first tick.
            yd = Math.max(yd * 0.95, 0.025);
            // Adds a sine and cosine push of at most 0.006 per tick, tracing a slow circle with a
            // period of about 25 ticks.
            xd = xd * 0.9 + Mth.sin(age * 0.25f + phase) * 0.006;
            zd = zd * 0.9 + Mth.cos(age * 0.25f + phase) * 0.006;
            quadSize = baseSize * (t < 0.15f ? t / 0.15f : 1f);
        }
        move(xd, yd, zd);
        // Fully opaque until t = 0.6, then linear down to 0; for example, t = 0.8 gives 0.5.
        alpha = t > 0.6f ? 1f - (t - 0.6f) / 0.4f : 1f;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType t, ClientLevel level,
                                       double x, double y, double z, double vx, double vy, double vz) {
            return new HarpParticle(level, x, y, z, vx, vy, vz, sprites, kind);
        }
    }
}
